/*
 * Saves the form as a custom stream target when OK is pressed. It derives the stored server string
 * and turns an empty stream key into null. It then stores the target under the typed name in the
 * settings, saves them and returns to the home screen. Nothing happens when settings are not
 * loaded.
 */
package connectionedit;

import android.view.View;
import android.widget.EditText;

import app.screen.Screen;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import config.IngestType;
import config.StreamTarget;
import config.TargetType;
import navigation.StateHistory;

class SaveClickListener implements android.view.View.OnClickListener {
    final ConnectionEditor editor;
    private final EditText appField;
    private final EditText nameField;
    private final Main main;
    private final StateHistory navigator;
    private final EditText portField;
    private final EditText serverField;
    private final EditText streamKeyField;
    private final EditText urlField;

    SaveClickListener(ConnectionEditor editor, EditText nameField, EditText portField, EditText serverField, EditText streamKeyField, EditText urlField, EditText appField, Main main, StateHistory navigator) {
        this.editor = editor;
        this.nameField = nameField;
        this.portField = portField;
        this.serverField = serverField;
        this.streamKeyField = streamKeyField;
        this.urlField = urlField;
        this.appField = appField;
        this.main = main;
        this.navigator = navigator;
    }

    @Override
    public void onClick(View view) {
        String name = nameField.getText().toString();
        // The port is appended only when its text is not exactly "1935", so server "s" with port
        // "8080" is stored as "s:8080", and with "1935" as "s".
        String server = "1935".equals(portField.getText().toString()) ? serverField.getText().toString() : (new StringBuilder()).append(serverField.getText()).append(":").append(portField.getText()).toString();
        String key = streamKeyField.getText() == null ? null : streamKeyField.getText().toString();
        if(key.length() == 0)
            key = null;
        // The URL is taken as displayed, whether generated or typed by hand.
        StreamTarget target = new StreamTarget(TargetType.CUSTOM, IngestType.CUSTOM, nameField.getText().toString(), server, urlField.getText().toString(), appField.getText().toString(), key);
        if(main.settings != null) {
            main.settings.targets.put(name, target);
            main.saveSettings();
            // Navigation happens only after the save, so without settings the form stays open.
            navigator.setStates(new Screen[]{Screen.HOME});
        }
    }
}
