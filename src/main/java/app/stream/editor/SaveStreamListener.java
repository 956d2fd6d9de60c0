/*
 * Saves the edited YouTube target when OK is pressed. The spinner position picks a host and a path
 * from the parallel StreamConstants arrays, and a URL is built from them. A new StreamTarget then
 * replaces the stored one. If the name changed, the old label's entry is removed first so the
 * target is not kept under both names. Settings are then saved and navigation steps back one
 * state.
 */
package app.stream.editor;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import app.data.StreamConstants;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import config.IngestType;
import config.StreamTarget;
import config.TargetType;
import navigation.StateHistory;

class SaveStreamListener implements View.OnClickListener {
    final YouTubeStreamEditor outer;
    private final Spinner serverSpinner;
    private final EditText nameField;
    private final EditText streamKeyField;
    private final Main main;
    private final StreamTarget originalConfig;
    private final StateHistory navigator;

    SaveStreamListener(YouTubeStreamEditor outer, Spinner serverSpinner, EditText nameField, EditText streamKeyField, Main main, StreamTarget originalConfig, StateHistory navigator) {
        this.outer = outer;
        this.serverSpinner = serverSpinner;
        this.nameField = nameField;
        this.streamKeyField = streamKeyField;
        this.main = main;
        this.originalConfig = originalConfig;
        this.navigator = navigator;
    }

    @Override
    public void onClick(View v) {
        // ingestHosts and ingestPaths are read at the same position. They must stay aligned with
        // each other and with tierNames, which the spinner lists in that order.
        String host = StreamConstants.ingestHosts[serverSpinner.getSelectedItemPosition()];
        String app = StreamConstants.ingestPaths[serverSpinner.getSelectedItemPosition()];
        String name = nameField.getText().toString();
        String streamKeyStr = (streamKeyField.getText() == null) ? null : streamKeyField.getText().toString();
        // An empty key is stored as null, matching how the editor shows a null key as an empty
        // field.
        if (streamKeyStr.length() == 0) {
            streamKeyStr = null;
        }
        String url = "rtmp://$HOST$/$APP$".replace("$HOST$", host).replace("$APP$", app);
        StreamTarget target = new StreamTarget(TargetType.YOUTUBE, IngestType.YOUTUBE, name, host, url, app, streamKeyStr);
        // If settings is null, nothing is stored and the screen stays open.
        if (main.settings != null) {
            if (!originalConfig.label.equals(target.label)) main.settings.targets.remove(originalConfig.label);
            main.settings.targets.put(name, target);
            main.saveSettings();

            navigator.undo();
        }
    }
}
