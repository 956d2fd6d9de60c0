/*
 * Single-method validity query returning a boolean.
 */
package providers;

public interface Checkable {
  boolean isValid();
};
