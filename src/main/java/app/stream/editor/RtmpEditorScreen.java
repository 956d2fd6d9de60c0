/*
 * Builds the RTMP ingest editor as a navigation route. Entering inflates the layout and attaches
 * watchers to the port, app and stream ID fields, all sharing one error-flag cell (port bit 0, app
 * bit 1, stream ID bit 2), one OK button and one URL preview; the fields are then filled from
 * settings, which runs each watcher and sets the starting flags. Saving, deleting, cancelling and
 * going back are each handled by a separate listener that holds this screen as owner.
 */
package app.stream.editor;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.screen.Route;
import holder.Cell;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;
import navigation.StateHistory;

public class RtmpEditorScreen implements Route {

    /**
     * The single shared route; the private constructor keeps any other instance from being made.
     */
    public static final Route instance = new RtmpEditorScreen();

    @Override
    public void onEnter(StateHistory navigator, Object context) {
        // The route context must be the Main activity, otherwise the cast throws.
        showRtmpEditor(navigator, (Main)context);
    }

    @Override
    public void onExit(StateHistory navigator, Object context) {
        hideRtmpEditor(navigator, (Main)context);
    }

	private RtmpEditorScreen() {}
	
	final void updatePreview(TextView preview, EditText portField, EditText appField, EditText streamIdField) {
		int portInt = 1935;
		if (portField.getText() != null && portField.getText().length() >= 1 && portField.getText().length() <= 5) {
			try {
				portInt = Integer.valueOf(portField.getText().toString());
			} catch (Exception ex) { /* no real port specified */ }
		}
		if (portInt == 1935) {
			preview.setText("rtmp://x.x.x.x/" + appField.getText() + "/" + streamIdField.getText());
		} else {
			preview.setText("rtmp://x.x.x.x:" + portInt + "/" + appField.getText() + "/" + streamIdField.getText());
		}
	}

	public void showRtmpEditor(StateHistory navigator, Main main) {
		main.setContentView(R.layout.editrtmp);

        // Flags start at 0; filling each field below runs its watcher, which sets or clears its
        // own bit.
        Cell errorFlags = new Cell(0);

		Button okButton = (Button) main.findViewById(R.id.rOK);

        // ---- rtmp port edit ----(listeners require okButton instance)
        EditText portEdit = (EditText) main.findViewById(R.id.rPort);
        EditText appEdit = (EditText) main.findViewById(R.id.rApp);
        EditText streamIdEdit = (EditText) main.findViewById(R.id.rStreamID);
        TextView preview = (TextView) main.findViewById(R.id.rUrlPreview);
        TextView emptyWarning = (TextView) main.findViewById(R.id.rPortInvalid);
        // Watchers are attached before the fields are filled so the loaded values get validated;
        // the app and stream ID fields are looked up first because every watcher refreshes the
        // whole preview.
        portEdit.addTextChangedListener(new RtmpPortWatcher(this, emptyWarning, errorFlags,
                okButton, preview, portEdit, appEdit, streamIdEdit));
        ((Button) main.findViewById(R.id.rDefaultPort)).setOnClickListener(
                new RtmpDefaultPortClickListener(this, portEdit, emptyWarning, errorFlags,
                        okButton));
        // Filling the port refreshes the preview while app and stream ID may still be empty; the
        // later fills refresh it again.
        portEdit.setText("" + main.settings.rtmpPort);
        // ---- rtmp application name edit ----(listeners require okButton instance)
        emptyWarning = (TextView) main.findViewById(R.id.rAppEmpty);
        appEdit.addTextChangedListener(new RtmpAppNameWatcher(this, emptyWarning, errorFlags,
                okButton, preview, portEdit, appEdit, streamIdEdit));
        appEdit.setText(main.settings.rtmpApp);
        // ---- rtmp stream ID edit ----(listeners require okButton instance)
        emptyWarning = (TextView) main.findViewById(R.id.rStreamIDEmpty);
        streamIdEdit.addTextChangedListener(new RtmpStreamIdWatcher(this, emptyWarning,
                errorFlags, okButton, preview, portEdit, appEdit, streamIdEdit));
        streamIdEdit.setText(main.settings.rtmpStreamKey);

        // Refreshes the preview once more after all three loaded values are in place.
        updatePreview(preview, portEdit, appEdit, streamIdEdit);

		// set OK action according to mode (add vs. edit)
		okButton.setText(main.settings.streamRecording ? "OK" : "Add");
		okButton.setOnClickListener(new RtmpSaveClickListener(this,
		        portEdit, main, appEdit, streamIdEdit, navigator));
		// Each watcher has run during the fills above, so OK starts enabled only if all three
		// loaded values passed.
		okButton.setEnabled(((Integer) errorFlags.value).intValue() == 0);

		// show a delete button only when editing
        Button deleteButton = (Button) main.findViewById(R.id.rDelete);
        deleteButton.setOnClickListener(new RtmpDeleteClickListener(this, main, navigator));
		// Delete is shown only while recording is on, the same case in which OK is labelled "OK"
		// rather than "Add".
		deleteButton.setVisibility(main.settings.streamRecording ? View.VISIBLE : View.GONE);
		
		// cancel returns to the home screen
		Button cancelButton = (Button) main.findViewById(R.id.rCancel);
		cancelButton.setOnClickListener(new RtmpCancelClickListener(this, navigator));
		
		Button backButton = (Button) main.findViewById(R.id.rBackButton);
		backButton.setOnClickListener(new RtmpBackClickListener(this, navigator));

	}

	/**
	 * Leaving needs no cleanup here; the editor keeps no state beyond its views and their
	 * listeners.
	 */
	public void hideRtmpEditor(StateHistory navigator, Main main) {

	}
}
