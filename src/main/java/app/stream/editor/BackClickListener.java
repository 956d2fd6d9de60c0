/*
 * Handles the custom stream editor's back button by undoing one step in the shared navigation
 * history, returning to the previous screen.
 */
package app.stream.editor;

import android.view.View;

import navigation.StateHistory;

class BackClickListener implements View.OnClickListener {
    final CustomStreamEditor owner;

	private final StateHistory navigator;
	
	BackClickListener(CustomStreamEditor owner, StateHistory navigator) {
		this.owner = owner;
		this.navigator = navigator;
	}

	@Override
	public void onClick(View v) {
		this.navigator.undo();
	}
	
}
