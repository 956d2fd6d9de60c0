/*
 * Asks for confirmation before a custom stream is deleted: a click shows an alert dialog naming
 * the stream, and only its Delete button removes it, through ConfirmDeleteClickListener, which
 * receives this listener as owner plus the same app, stream and history.
 */
package app.stream.editor;

import android.app.AlertDialog;
import android.view.View;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import config.StreamTarget;
import navigation.StateHistory;

class DeleteStreamClickListener implements View.OnClickListener {
    final CustomStreamEditor owner;

	private final Main main;
	private final StreamTarget stream;
	private final StateHistory navigator;

	DeleteStreamClickListener(CustomStreamEditor owner, Main main, StreamTarget stream, StateHistory navigator) {
		this.owner = owner;
		this.main = main;
		this.stream = stream;
		this.navigator = navigator;
	}
	
	/**
	 * Cancel gets a null listener, so it only dismisses the dialog and nothing is changed.
	 */
	@Override
	public void onClick(View v) {
		// let the user confirm the deletion
		new AlertDialog.Builder(main)
			.setTitle("Delete Stream?")
			.setMessage("Do you really want to delete the stream \"" + stream.label + "\"?\nThis can only be undone by re-creating it from scratch.")
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setNegativeButton("Cancel", null)
			.setPositiveButton("Delete", new ConfirmDeleteClickListener(this, main, stream, navigator))
			.show();
	}
	
}
