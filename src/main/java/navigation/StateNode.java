/*
 * One key's slice of history: the key from the first state's getState, the current state, and a
 * stack of earlier same-key states.
 */
package navigation;

import java.util.Stack;

class StateNode {
  final StateHistory owner;
  public final Enum key;
  public final Stack<Enum> stack;
  public Enum state;

  public StateNode
    ( StateHistory owner
    , Enum state
    ) {
    this.owner = owner;
    this.key = (Enum) ((Stateful) state).getState();
    this.stack = new Stack<Enum>();
    this.state = state;
  }
};
