/*
 * Validates the stream name in the custom editor: it must be non-empty and not already used by
 * another saved target. Both failures set bit 0 (value 1) of the error flags shared with the
 * server name and port watchers, each with its own warning. Unlike those watchers it does not
 * refresh the URL preview.
 */
package app.stream.editor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import holder.Cell;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import config.StreamTarget;

class StreamNameWatcher implements TextWatcher {

	final CustomStreamEditor owner;

	private final Main main;
	private final StreamTarget stream;
	private final TextView emptyWarning;
	private final TextView duplicateWarning;
	private final Cell errorFlags;
	private final Button okButton;

	StreamNameWatcher(CustomStreamEditor owner,
			TextView emptyWarning,
			Cell errorFlags,
			Button okButton,
			Main main,
			StreamTarget stream,
			TextView duplicateWarning) {
		this.owner = owner;
		this.emptyWarning = emptyWarning;
		this.errorFlags = errorFlags;
		this.okButton = okButton;

		this.main = main;
		this.stream = stream;
		this.duplicateWarning = duplicateWarning;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		// empty here; updating is done in onTextChanged(...)
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// empty here; updating is done in onTextChanged(...)
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// On empty text only the empty warning changes; the duplicate warning keeps whatever
		// visibility it had.
		if (s == null || s.length() == 0) {
			emptyWarning.setVisibility(View.VISIBLE);
			errorFlags.value = ((Integer) errorFlags.value).intValue() | 1; // set bit 0 for "stream label invalid"
			okButton.setEnabled(false);
		} else {
			// check for duplicate names
			boolean duplicate = main.settings != null
					&& !stream.label.equals(s.toString())
					&& main.settings.targets.containsKey(s.toString());
			emptyWarning.setVisibility(View.GONE);
			duplicateWarning.setVisibility(duplicate ? View.VISIBLE : View.GONE);
			// The stream's own label never counts, so keeping its name while editing stays valid:
			// editing "A" and typing "B" fails when "B" exists, typing "A" passes. With no
			// settings no name is a duplicate.
			if (duplicate) {
				errorFlags.value = ((Integer) errorFlags.value).intValue() | 1; // set bit 0 for "stream label invalid"
				okButton.setEnabled(false);
			} else {
				errorFlags.value = ((Integer) errorFlags.value).intValue() & ~1; // unset bit 0 -> label valid
				// Clearing bit 0 re-enables OK only if the server name and port bits are clear
				// too; e.g. flags 5 become 4 and OK stays off for the port.
				okButton.setEnabled(((Integer) errorFlags.value).intValue() == 0);
			}
		}
	}

}
