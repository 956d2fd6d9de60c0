/*
 * Tracks a navigation history of enum states grouped by key. Each StateNode holds a current state
 * plus a stack of earlier same-key states, and a Stack of nodes keeps earlier keys for undo.
 * setStates, setStatesWithPath and restoreStates change the stacks, then call onExit on the old
 * state, the listeners, and onEnter on the new state, in that order. Enums passed in are cast to
 * Stateful and their keys to Condition without checks.
 */
package navigation;

import collections.ListenerSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class StateHistory {
  private final Set<ChangeListener> listeners
    = new ListenerSet();

  /**
   * Passed unchanged to every onExit and onEnter call.
   */
  private final Object owner;
  private final Stack<StateNode> history;
	private StateNode current;

  public StateHistory
    ( Object owner
    ) {
    this.owner = owner;
    this.history = new Stack<StateNode>();
    this.current = null;
  }

  public void addListener
    ( ChangeListener l
    ) {
    this.listeners.add(l);
  }

  public void setStates
    ( Enum ... states
    ) {
    // A null or empty argument changes nothing and fires nothing.
    if (states == null || states.length == 0) {
      return;
    }

    Enum oldState = this.current == null ?  null : this.current.state;

    for (Enum state : states) {
      this.moveTo(state);
    }

    // The comparison is by identity; if the moves end on the starting state, no handler or
    // listener runs, and the intermediate states never fire.
    if (oldState == this.current.state) {
      return;
    }

    if (oldState != null) {
      ((Stateful) oldState).getHandler().onExit(this
                                               , this.owner);
    }

    for (ChangeListener l : this.listeners) {
      l.onChange(this.current.state , false);
    }

    ((Stateful) this.current.state).getHandler().onEnter(this
                                                        , this.owner);
  }

  public void setStatesWithPath
    ( Enum endState
    , Enum[] path
    ) {
    Enum oldState = this.current == null ?  null : this.current.state;

    if (path != null && path.length > 0) {
      for (Enum state : path) {
        this.moveTo(state);
      }
    }

    // endState always follows the path, and as in setStates only the net change is announced.
    this.moveTo(endState);

    if (oldState == this.current.state) {
      return;
    }

    if (oldState != null) {
      ((Stateful) oldState).getHandler().onExit(this
                                               , this.owner);
    }

    for (ChangeListener l : this.listeners) {
      l.onChange(this.current.state , false);
    }

    ((Stateful) this.current.state).getHandler().onEnter(this
                                                        , this.owner);
  }

  private void moveTo
    ( Enum state
    ) {
    if (current != null && current.state == state) {
      return;
    }

    Enum nextState = (Enum) ((Stateful) state).getState();

    // A key whose check is true, or the first move, clears history and starts a fresh node.
    if (((Condition) nextState).check() || current == null) {
      this.history.clear();
      this.current = new StateNode(this , state);
      return;
    }

    // On a key change, a key not held by any earlier node pushes the current node. Otherwise nodes
    // are popped back to that key, dropping those above it; the loop ends because the key was
    // found in history.
    if (nextState != this.current.key) {
      boolean newState = true;
      for (StateNode node : this.history) {
        if (node.key == nextState) {
          newState = false;
          break;
        }
      }

      if (newState) {
        this.history.push(this.current);
        this.current = new StateNode(this , state);
        return;
      }

      while (this.current.key != nextState) {
        this.current = this.history.pop();
      }

      // The node popped back to may already be at the target state.
      if (this.current.state == state) {
        return;
      }
    }

    // top is set only when state follows an entry equal to the current state in the stack, read
    // bottom to top. Entries are then popped into the current state until the top is that entry or
    // state is reached. Otherwise the current state is pushed and state becomes current.
    Enum top = null;
    Enum last = null;
    diff_substates:
    for (Enum node : this.current.stack) {
      if (last == this.current.state && node == state) {
        top = this.current.state;
        break diff_substates;
      }
      last = node;
    }

    if (top != null) {
      while (this.current.stack.peek() != top && this.current.state != state) {
        this.current.state = this.current.stack.pop();
      }
    } else {
      this.current.stack.push(this.current.state);
      this.current.state = state;
    }
	}

	public boolean undo
	  () {
    // Undo is refused when nothing is current, when the current key's check is true, or when no
    // earlier node exists.
    if (this.current == null || ((Condition) this.current.key).check()) {
      return false;
    }

    if (this.history.empty()) {
			return false;
		}

    ((Stateful) this.current.state).getHandler().onExit(this
                                                       , this.owner);

		// The whole current node is dropped, including its stacked same-key states.
		this.current = this.history.pop();

    for (ChangeListener l : this.listeners) {
      // backward is true only here.
      l.onChange(this.current.state , true);
    }

    ((Stateful) this.current.state).getHandler().onEnter(this
                                                        , this.owner);
		return true;
	}

	public List
	  getStateList
	  () {
	  // Returns null when nothing is current. Otherwise the list is flattened oldest first: each
	  // history node's stack bottom to top then its state, ending with the current node, which is
	  // the order restoreStates reads.
	  if (this.current == null) {
	    return null;
	  }

	  List output = new ArrayList();
	  for (StateNode node : this.history) {
	    for (Enum state : node.stack) {
	      output.add(state);
	    }

      output.add(node.state);
	  }

	  for (Enum state : this.current.stack) {
	    output.add(state);
	  }

    output.add(this.current.state);
	  return output;
	}

  public boolean restoreStates
    ( List stateList
    ) {
    // An empty or null list clears everything and returns false without calling handlers or
    // listeners.
    if (stateList == null || stateList.isEmpty()) {
      this.history.clear();
      this.current = null;
      return false;
    }

    if (this.current != null) {
      ((Stateful) this.current.state).getHandler().onExit(this
                                                         , this.owner);
    }

    this.history.clear();
    this.current = null;

    Enum lastKey = null;
    // A state whose key differs from the previous entry's starts a new node and pushes the old
    // one; a same-key state is stacked. For A1, A2, B1 the history holds node A with A1 stacked
    // under A2, and B1 is current.
    for (Enum state : (List<Enum>) stateList) {
      if (this.current == null) {
        this.current = new StateNode(this
                                    , state);
        lastKey = (Enum) ((Stateful) state).getState();
      } else if (((Stateful) state).getState() != lastKey) {
        this.history.push(this.current);
        this.current = new StateNode(this
                                    , state);
        lastKey = (Enum) ((Stateful) state).getState();
      } else {
        this.current.stack.push(this.current.state);
        this.current.state = state;
      }
    }

    for (ChangeListener l : this.listeners) {
      l.onChange(this.current.state , false);
    }

    ((Stateful) this.current.state).getHandler().onEnter(this
                                                        , this.owner);
    return true;
  }
};
