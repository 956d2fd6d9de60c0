/*
 * Saves the RTMP editor when OK is pressed: it turns recording on, stores port, app name and
 * stream key, builds the stored URL, saves settings and resets history to HOME. The stored URL
 * keeps the literal token #MYIP# in place of the host.
 */
package app.stream.editor;

import android.view.View;
import android.widget.EditText;

import app.screen.Screen;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import navigation.StateHistory;

class RtmpSaveClickListener implements View.OnClickListener {

    final RtmpEditorScreen owner;

    private final EditText portField;
    private final Main main;
    private final EditText appField;
    private final EditText streamIdField;
    private final StateHistory navigator;

    RtmpSaveClickListener(RtmpEditorScreen owner,
                          EditText portField,
                          Main main,
                          EditText appField,
                          EditText streamIdField,
                          StateHistory navigator) {
        this.owner = owner;
        this.portField = portField;
        this.appField = appField;
        this.streamIdField = streamIdField;

        this.main = main;
        this.navigator = navigator;
    }

    @Override
    public void onClick(View v) {
        String portSuffix = "1935".equals(portField.getText().toString())
                ? ""
                : ":" + portField.getText();

        main.settings.streamRecording = true;

        // Relies on the port watcher having accepted the text before OK could be pressed;
        // Integer.valueOf throws on non-numeric text.
        main.settings.rtmpPort = Integer.valueOf(portField.getText().toString());
        main.settings.rtmpApp = appField.getText().toString();
        main.settings.rtmpStreamKey = streamIdField.getText().toString();

        main.settings.rtmpUrl = "rtmp://#MYIP#" + portSuffix + "/" + appField.getText() + "/" + streamIdField.getText();

        main.saveSettings();

        navigator.setStates(new Screen[]{Screen.HOME});
    }

}
