/*
 * Jumps from the custom stream editor straight home by replacing the whole navigation history with
 * a single HOME state.
 */
package app.stream.editor;

import android.view.View;

import app.screen.Screen;
import navigation.StateHistory;

class HomeClickListener implements View.OnClickListener {
    final CustomStreamEditor owner;
    private final StateHistory navigator;
	
	HomeClickListener(CustomStreamEditor owner, StateHistory navigator) {
		this.owner = owner;
		this.navigator = navigator;
	}

	@Override
	public void onClick(View v) {
		this.navigator.setStates(new Screen[]{Screen.HOME});
	}
	
}
