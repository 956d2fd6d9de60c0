/*
 * Runs when the user confirms the delete dialog: it removes the stream's entry, keyed by its
 * label, from the saved targets, saves settings, then undoes one navigation step to leave the
 * editor.
 */
package app.stream.editor;

import android.content.DialogInterface;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import config.AppSettings;
import config.StreamTarget;
import navigation.StateHistory;

class ConfirmDeleteClickListener implements DialogInterface.OnClickListener {
    final DeleteStreamClickListener owner;

    private final Main main;
	private final StreamTarget stream;
	private final StateHistory navigator;

	ConfirmDeleteClickListener(DeleteStreamClickListener owner, Main main, StreamTarget stream, StateHistory navigator) {
		this.owner = owner;
		this.main = main;
		this.stream = stream;
		this.navigator = navigator;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// remove the stream
		AppSettings settings = main.settings;
		// With no settings loaded the removal is skipped, but settings are still saved and the
		// editor is still left.
		if (settings != null) {
			settings.targets.remove(stream.label);
		}
		main.saveSettings();
		// leave stream editor afterwards
		navigator.undo();
	}

}
