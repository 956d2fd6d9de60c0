/*
 * Single-method source of one object value.
 */
package providers;

public interface ValueSupplier {
  Object getValue();
};
