/*
 * Builds a custom StreamTarget from the editor fields and stores it in the settings targets under
 * its name, replacing the entry the editor was opened with. The port is folded into the host, an
 * empty stream ID becomes null, and after saving the navigation history is reset to HOME.
 */
package app.stream.editor;

import android.view.View;
import android.widget.EditText;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import config.AppSettings;
import config.IngestType;
import config.StreamTarget;
import config.TargetType;
import app.screen.Screen;
import navigation.StateHistory;

class SaveStreamClickListener implements View.OnClickListener {

    final CustomStreamEditor owner;

    private final Main main;
	private final EditText nameField;
	private final StreamTarget originalStream;
	private final EditText portField;
	private final EditText serverField;
	private final EditText streamIdField;
	private final EditText urlField;
	private final EditText appField;
	private final StateHistory navigator;

	SaveStreamClickListener(CustomStreamEditor owner,
            EditText nameField,
			EditText portField,
			EditText serverField,
			EditText streamIdField,
			EditText urlField,
			EditText appField,
			Main main,
			StreamTarget originalStream,
			StateHistory navigator) {
		this.owner = owner;
		this.nameField = nameField;
		this.portField = portField;
		this.serverField = serverField;
		this.streamIdField = streamIdField;
		this.urlField = urlField;
		this.appField = appField;
		
		this.main = main;
		this.originalStream = originalStream;
		this.navigator = navigator;
	}
	
	@Override
	public void onClick(View v) {
		String name = nameField.getText().toString();
		// The default port 1935 is left out of the stored host. Server "h" with port 1936 gives
		// "h:1936", and with 1935 just "h".
		String host = "1935".equals(portField.getText().toString())
				? serverField.getText().toString()
				: serverField.getText() + ":" + portField.getText();
		// An empty stream ID is stored as null rather than as an empty string.
		String streamId = streamIdField.getText() == null ? null : streamIdField.getText().toString();
		if (streamId.length() == 0) {
			streamId = null;
		}
		StreamTarget stream = new StreamTarget(TargetType.CUSTOM, IngestType.CUSTOM, nameField.getText().toString(),
				host,
				urlField.getText().toString(), appField.getText().toString(),
				streamId);
		AppSettings settings = main.settings;
		if (settings != null) {
			// Targets are keyed by label, so a rename must drop the old key: renaming "A" to "B"
			// removes "A" and stores "B"; keeping the name just overwrites "A".
			if (!originalStream.label.equals(stream.label)) {
				// if the name changed, the old one needs to be removed
				settings.targets.remove(originalStream.label);
			}
			// put replaces any entry already under this name; StreamNameWatcher keeps OK disabled
			// for a name held by another target.
			settings.targets.put(name, stream);
			main.saveSettings();
			
			// Only reached with settings present; without them nothing is saved and the editor
			// stays open.
			navigator.setStates(new Screen[]{Screen.HOME});
		}
	}

}
