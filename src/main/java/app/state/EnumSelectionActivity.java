/*
 * Keeps an enum state history for an activity. On creation it asks the subclass for a starting
 * state, then restores the saved history from ordinals under key when present, or else seeds it
 * from that state and the path given to setPath. On save it writes the history's ordinals under
 * key. Back steps the history back and leaves the activity only when undo returns false.
 */
package app.state;

import app.base.BaseActivity;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import navigation.StateHistory;

/**
 * Activity that keeps a history of enum states, restores it from the saved instance state and steps back through it
 * when back is pressed.
 */
public abstract class EnumSelectionActivity extends BaseActivity {
	private final String key;
	private final StateHistory stateHistory;
	/**
	 * Read only in onActivityCreate, when the history is seeded.
	 */
	private Enum[] path;

	public EnumSelectionActivity() {
		this(null);
	}

	public EnumSelectionActivity(String key) {
		this.stateHistory = new StateHistory(createOwner());
		this.key = key;
		path = null;
	}

	protected abstract Object createOwner();

	protected abstract Enum determineState(StateHistory stateHistory, Bundle savedInstanceState);

	@Override
	protected final void onActivityCreate(Bundle savedInstanceState) {
		Enum state = determineState(stateHistory, savedInstanceState);
		if (state != null) {
			try {
				if (key != null && savedInstanceState.containsKey(key)) {
					List<Enum> states = new ArrayList<>();
					for (int i : savedInstanceState.getIntArray(key)) {
						// Ordinals map back to constants of the starting state's enum class; an
						// out-of-range ordinal or a null bundle throws and falls back to seeding
						// from state and path.
						states.add(state.getClass().getEnumConstants()[i]);
					}
					if (!states.isEmpty()) {
						stateHistory.restoreStates(states);
						return;
					}
				}
				stateHistory.setStatesWithPath(state, path);
			} catch (Exception e) {
				stateHistory.setStatesWithPath(state, path);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		try {
			if (key != null) {
				List<Enum> states = stateHistory.getStateList();
				if (states != null) {
					int[] stateInts = new int[states.size()];
					int i = 0;
					for (Enum state : states) {
						stateInts[i] = state.ordinal();
						i++;
					}
					savedInstanceState.putIntArray(key, stateInts);
				}
			}
		} catch (Exception e) {}
	}
	
	protected void setStates(Enum... states) {
        stateHistory.setStates(states);
	}
	
	protected void setPath(Enum... path) {
        this.path = path;
	}
	
	@Override
	public void onBackPressed() {
		if (!stateHistory.undo()) {
			super.onBackPressed();
		}
	}
}
