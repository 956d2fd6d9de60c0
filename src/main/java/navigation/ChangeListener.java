package navigation;

/**
 * backward is true only when the change comes from undo.
 */
public interface ChangeListener {
  void onChange
    ( Object state
    , boolean backward
    );
};
