/*
 * Creates a Twitch StreamTarget from the new-target screen and stores it under its name. The host
 * comes from twitchHosts at the spinner position, the app path is fixed to "app", and the URL is
 * built from both. Settings are then saved and navigation resets to Screen.HOME.
 */
package connectionedit;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import app.data.StreamConstants;
import app.screen.Screen;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import config.IngestType;
import config.StreamTarget;
import config.TargetType;
import navigation.StateHistory;

class TwitchSaveListener implements View.OnClickListener {
    final TwitchPresetEditor outer;
    private final Spinner serverSpinner;
    private final EditText nameField;
    private final EditText streamKeyField;
    private final Main main;
    private final StateHistory navigator;

    TwitchSaveListener(TwitchPresetEditor outer, Spinner serverSpinner, EditText nameField, EditText streamKeyField, Main main, StateHistory navigator) {
        this.outer = outer;
        this.serverSpinner = serverSpinner;
        this.nameField = nameField;
        this.streamKeyField = streamKeyField;
        this.main = main;
        this.navigator = navigator;
    }

    @Override
    public void onClick(View v) {
        String host = StreamConstants.twitchHosts[serverSpinner.getSelectedItemPosition()];
        String label = nameField.getText().toString();
        String streamKeyStr = (streamKeyField.getText() == null) ? null : streamKeyField.getText().toString();
        // An empty key is stored as null.
        if (streamKeyStr.length() == 0) {
            streamKeyStr = null;
        }
        String url = "rtmp://$HOST$/app".replace("$HOST$", host);
        StreamTarget target = new StreamTarget(TargetType.TWITCH, IngestType.TWITCH, label, host, url, "app", streamKeyStr);
        if (main.settings != null) {
            // put replaces any entry with the same label; the name watcher keeps OK disabled while
            // the typed name is already in use.
            main.settings.targets.put(label, target);
            main.saveSettings();

            navigator.setStates(Screen.HOME);
        }
    }
}
