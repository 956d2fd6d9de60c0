/*
 * Exit and enter hooks that StateHistory calls with itself and its owner.
 */
package navigation;

public interface TransitionHandler {
  void onExit
    ( StateHistory history
    , Object owner
    );

  void onEnter
    ( StateHistory history
    , Object owner
    );
};
