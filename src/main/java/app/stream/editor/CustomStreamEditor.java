/*
 * Shows the editing screen for a stored custom RTMP target and links its fields together.
 * showEditor reads the target and splits its host into server and port. It attaches a text watcher
 * to each field before setting that field's text, so the loaded values pass through the same
 * watchers as typed input. All watchers share one Cell of error flags, and OK starts enabled only
 * if that Cell is still 0 once loading ends. updateRtmpUrl rebuilds the URL preview from server,
 * port and app unless the user has ticked the box to type the URL by hand. onEnter and onExit cast
 * the navigation data to Main and call showEditor or hideEditor.
 */
package app.stream.editor;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.screen.Route;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;
import config.StreamTarget;
import navigation.StateHistory;
import holder.Cell;

/**
 * Route for editing the existing custom RTMP target that is keyed by main.editedTargetLabel in
 * settings.targets.
 */
public class CustomStreamEditor implements Route {
    /**
     * Single shared instance; the private constructor keeps any other from being made.
     */
    public static final Route INSTANCE = new CustomStreamEditor();

    private CustomStreamEditor() {
    }

    final void updateRtmpUrl(EditText urlField, CheckBox editUrlBox, EditText serverField, EditText portField, EditText appField) {
        if (!editUrlBox.isChecked()) {
            int port = 1935;
            // Only text of 1 to 5 characters is parsed; an empty or longer field keeps port 1935.
            if (portField.getText() != null && portField.getText().length() >= 1 && portField.getText().length() <= 5) {
                try {
                    port = Integer.valueOf(portField.getText().toString());
                } catch (Exception e) {
                    port = 1935;
                }
            }
            // Port 1935 is left out of the generated URL
            if (port == 1935) {
                urlField.setText("rtmp://" + serverField.getText() + "/" + appField.getText());
            } else {
                urlField.setText("rtmp://" + serverField.getText() + ":" + port + "/" + appField.getText());
            }
        }
    }

    /**
     * Precondition: a target must exist under main.editedTargetLabel, since config.host is read without a
     * null check.
     */
    public void showEditor(StateHistory navigator, Main main) {
        // The layout must be set first, because the findViewById calls below look up views inside
        // it.
        main.setContentView(R.layout.editcustom);

        StreamTarget config = main.settings.targets.get(main.editedTargetLabel);
        String host;
        String port;
        // The stored host may carry a ":port" suffix; without one the port is 1935
        int colonIdx = config.host.indexOf(':');
        if (colonIdx >= 0) {
            host = config.host.substring(0, colonIdx);
            // Only the first colon splits. Example: a stored host "srv:1940" gives host "srv" and
            // port "1940".
            port = config.host.substring(colonIdx + 1);
        } else {
            host = config.host;
            port = "1935";
        }
        // Mutable flag word shared by the validating watchers. OK's initial enabled state is read
        // from it once every field has been loaded.
        Cell<Integer> errorFlags = new Cell<>(0);
        Button okButton = (Button) main.findViewById(R.id.cOK);
        EditText server = (EditText) main.findViewById(R.id.cServer);
        EditText portView = (EditText) main.findViewById(R.id.cPort);
        EditText app = (EditText) main.findViewById(R.id.cApp);
        EditText url = (EditText) main.findViewById(R.id.cUrl);
        CheckBox editUrl = (CheckBox) main.findViewById(R.id.cEditUrl);
        TextView nameEmpty = (TextView) main.findViewById(R.id.cNameEmpty);
        TextView nameInUse = (TextView) main.findViewById(R.id.cNameInUse);
        EditText connName = (EditText) main.findViewById(R.id.cConnectionName);
        // The watcher is attached before setText, so loading the stored label fires it just as
        // typing would.
        connName.addTextChangedListener(new StreamNameWatcher(this, nameEmpty, errorFlags, okButton, main, config, nameInUse));
        connName.setText(config.label);
        TextView serverEmpty = (TextView) main.findViewById(R.id.cServerEmpty);
        server.addTextChangedListener(new AppNameWatcher(this, serverEmpty, errorFlags, okButton, url, editUrl, server, portView, app));
        server.setText(host);
        TextView portInvalid = (TextView) main.findViewById(R.id.cPortInvalid);
        portView.addTextChangedListener(new PortWatcher(this, portInvalid, errorFlags, okButton, url, editUrl, server, portView, app));
        Button defaultBtn = (Button) main.findViewById(R.id.cDefaultPort);
        defaultBtn.setOnClickListener(new DefaultPortClickListener(this, portView, portInvalid, errorFlags, okButton));
        portView.setText(port);
        app.addTextChangedListener(new PreviewUpdateWatcher(this, url, editUrl, server, portView, app));
        app.setText(config.app);
        editUrl.setOnCheckedChangeListener(new MaskToggleListener(this, url, editUrl, server, portView, app));
        // Builds the URL that the loaded parts would generate, so it can be compared with the
        // stored URL next.
        updateRtmpUrl(url, editUrl, server, portView, app);
        if (!config.url.equals(url.getText().toString())) {
            editUrl.setChecked(true);
            url.setText(config.url);
        }
        EditText streamKey = (EditText) main.findViewById(R.id.cStreamKey);
        // A null stream key is shown as an empty field.
        streamKey.setText(config.streamId == null ? "" : config.streamId);
        okButton.setText("OK");
        okButton.setOnClickListener(new SaveStreamClickListener(this, connName, portView, server, streamKey, url, app, main, config, navigator));
        // Enabled after loading only while the watchers found every loaded value valid.
        okButton.setEnabled(errorFlags.value == 0);
        Button deleteStreamButton = (Button) main.findViewById(R.id.cDelete);
        deleteStreamButton.setOnClickListener(new DeleteStreamClickListener(this, main, config, navigator));
        // The delete button is shown because this screen edits a target that already exists.
        deleteStreamButton.setVisibility(View.VISIBLE);
        Button cancelButton = (Button) main.findViewById(R.id.cCancel);
        cancelButton.setOnClickListener(new HomeClickListener(this, navigator));
        Button backButton = (Button)  main.findViewById(R.id.cBackButton);
        backButton.setOnClickListener(new BackClickListener(this, navigator));
    }

    /**
     * Empty: onExit calls it, and leaving this route undoes nothing here.
     */
    public void hideEditor(StateHistory navigator, Main main) {
    }

    @Override
    public void onEnter(StateHistory navigator, Object data) {
        // data must be the Main activity; any other object makes the cast throw
        // ClassCastException.
        showEditor(navigator, (Main) data);
    }

    @Override
    public void onExit(StateHistory navigator, Object data) {
        hideEditor(navigator, (Main) data);
    }
}
