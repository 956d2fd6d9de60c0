/*
 * Boolean test; StateHistory uses state keys as Conditions to decide resets.
 */
package navigation;

public interface Condition {
  boolean check();
};
