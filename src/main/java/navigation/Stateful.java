/*
 * Implemented by state enums: getState gives the grouping key, getHandler the enter and exit
 * hooks.
 */
package navigation;

public interface Stateful {
  Object getState();
  TransitionHandler getHandler();
};
