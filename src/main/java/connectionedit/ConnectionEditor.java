/*
 * Drives the custom connection form. show loads the layout and attaches a watcher to each input;
 * all of them share one error-flag cell and the OK button, so OK is enabled only while every flag
 * is clear. The name, server and port watchers each set or clear their own bit. The server, port
 * and app watchers, and unchecking the manual-URL box, regenerate the read-only URL through
 * updateUrl. Saving builds a custom stream target from the fields.
 */
package connectionedit;

import android.text.InputType;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.screen.Route;
import holder.Cell;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;
import navigation.StateHistory;

public class ConnectionEditor implements Route {
    public static final Route instance = new ConnectionEditor();

    private ConnectionEditor() {
    }

    final void updateUrl(EditText urlField, CheckBox editUrlCheck, EditText serverField, EditText portField, EditText appField) {
        if (!editUrlCheck.isChecked()) {
            int port = 1935;
            if (portField.getText() != null && portField.getText().length() >= 1 && portField.getText().length() <= 5)
                try {
                    port = Integer.valueOf(portField.getText().toString());
                } catch (Exception ignored) {
                }
            if (port == 1935) {
                urlField.setText("rtmp://" + serverField.getText() + "/" + appField.getText());
            } else {
                urlField.setText("rtmp://" + serverField.getText() + ":" + port + "/" + appField.getText());
            }
        }
    }

    @Override
    public void onEnter(StateHistory navigator, Object data) {
        show(navigator, (Main) data);
    }

    @Override
    public void onExit(StateHistory navigator, Object data) {
        hide(navigator, (Main) data);
    }

    public void show(StateHistory navigator, Main main) {
        main.setContentView(R.layout.editcustom);
        // bits of fields still invalid: 1 name, 2 server, 4 port
        final Cell errorFlags = new Cell(3);
        // The start value 3 flags name and server until their watchers see valid text; the port
        // bit starts clear.
        Button okButton = (Button) main.findViewById(R.id.cOK);
        final EditText serverField = (EditText) main.findViewById(R.id.cServer);
        final EditText portField = (EditText) main.findViewById(R.id.cPort);
        final EditText appField = (EditText) main.findViewById(R.id.cApp);
        final EditText urlField = (EditText) main.findViewById(R.id.cUrl);
        final CheckBox editUrlCheck = (CheckBox) main.findViewById(R.id.cEditUrl);
        TextView nameEmpty = (TextView) main.findViewById(R.id.cNameEmpty);
        TextView nameInUse = (TextView) main.findViewById(R.id.cNameInUse);
        EditText nameField = (EditText) main.findViewById(R.id.cConnectionName);
        nameField.addTextChangedListener(new ConnectionNameWatcher(this, nameEmpty, errorFlags, okButton, main, nameInUse));
        TextView serverEmpty = (TextView) main.findViewById(R.id.cServerEmpty);
        serverField.addTextChangedListener(new ServerWatcher(this, serverEmpty, errorFlags, okButton, urlField, editUrlCheck, serverField, portField, appField));
        TextView portInvalid = (TextView) main.findViewById(R.id.cPortInvalid);
        portField.addTextChangedListener(new PortWatcher(this, portInvalid, errorFlags, okButton, urlField, editUrlCheck, serverField, portField, appField));
        ((Button) main.findViewById(R.id.cDefaultPort)).setOnClickListener(new DefaultPortClickListener(this, portField, portInvalid, errorFlags, okButton));
        appField.addTextChangedListener(new AppWatcher(this, urlField, editUrlCheck, serverField, portField, appField));
        editUrlCheck.setOnCheckedChangeListener(new UrlCheckedListener(this, urlField, editUrlCheck, serverField, portField, appField));
        // Keyboard input on the URL field stays off until the manual-URL box is checked;
        // UrlCheckedListener switches it.
        urlField.setInputType(InputType.TYPE_NULL);
        EditText streamKeyField = (EditText) main.findViewById(R.id.cStreamKey);
        // Save reads the fields as they stand; the flags gate it only through OK's enabled state.
        okButton.setOnClickListener(new SaveClickListener(this, nameField, portField, serverField, streamKeyField, urlField, appField, main, navigator));
        ((Button) main.findViewById(R.id.cCancel)).setOnClickListener(new CancelClickListener(this, navigator));
        ((Button) main.findViewById(R.id.cBackButton)).setOnClickListener(new BackClickListener(this, navigator));
    }

    public void hide(StateHistory navigator, Main main) {
    }
}
