/*
 * Single-method source of one object item.
 */
package providers;

public interface ItemProvider {
  Object getItem();
};
