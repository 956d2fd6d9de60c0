/*
 * Callback told the new state and whether it came from undo.
 */
package navigation;

public interface ChangeListener<T> {
  void onChange
    ( T state
    , boolean backward
    );
};
