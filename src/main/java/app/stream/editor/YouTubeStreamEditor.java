/*
 * Fills the shared preset layout with a stored YouTube target and wires up its controls.
 * showEditor selects the spinner entry whose host matches the target and loads the name and stream
 * key. It then hands the target to the name watcher, the save listener and the delete listener,
 * which compare against or remove it by its label. Cancel resets navigation to Screen.HOME, while
 * back undoes one step.
 */
package app.stream.editor;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.StreamConstants;
import app.screen.Route;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;
import config.StreamTarget;
import navigation.StateHistory;

/**
 * Route for editing the existing YouTube target keyed by main.editedTargetLabel. It fills the shared
 * preset layout from the stored target.
 */
public class YouTubeStreamEditor implements Route {

    /**
     * Single shared instance; the private constructor keeps any other from being made.
     */
    public static final Route INSTANCE = new YouTubeStreamEditor();

    private YouTubeStreamEditor() {
    }

    public void showEditor(StateHistory navigator, Main main) {
        // The layout must be set first, because the findViewById calls below look up views inside
        // it.
        main.setContentView(R.layout.editpreconf);
        ImageView logo = (ImageView) main.findViewById(R.id.eServiceLogo);
        logo.setImageResource(R.drawable.youtubelogo);
        // Precondition: a target must exist under main.editedTargetLabel, since its fields are read
        // without a null check.
        StreamTarget target = main.settings.targets.get(main.editedTargetLabel);

        // Finds the position of target.host in ingestHosts. That position also selects the
        // matching tier name, because the spinner shows tierNames in the same order. Example: if
        // target.host equals ingestHosts[2], index ends at 2.
        int index = 0;
        for (String host : StreamConstants.ingestHosts) {
            if (host.equals(target.host)) {
                break;
            }
            ++index;
        }

        Spinner serverList = (Spinner) main.findViewById(R.id.eServerList);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(main, android.R.layout.simple_spinner_item, StreamConstants.tierNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serverList.setAdapter(adapter);
        serverList.setSelection(index);

        TextView nameEmpty = (TextView) main.findViewById(R.id.eNameEmpty);
        TextView nameInUse = (TextView) main.findViewById(R.id.eNameInUse);
        Button okButton = (Button) main.findViewById(R.id.eOK);

        EditText connName = (EditText) main.findViewById(R.id.eConnectionName);
        // The name is set before the watcher is attached, so loading it triggers no validation;
        // the warnings and OK keep their layout state until the user edits the name.
        connName.setText(target.label);
        connName.addTextChangedListener(new EditNameWatcher(this, connName, nameEmpty, okButton, main, target, nameInUse));

        EditText streamKey = (EditText) main.findViewById(R.id.eStreamKey);
        // A null stream key is shown as an empty field.
        streamKey.setText(target.streamId == null ? "" : target.streamId);

        okButton.setText("OK");
        // The original target goes to the save listener so it can drop the old label if the name
        // changes.
        okButton.setOnClickListener(new SaveStreamListener(this, serverList, connName, streamKey, main, target, navigator));

        Button deleteStreamButton = (Button)  main.findViewById(R.id.eDelete);
        deleteStreamButton.setOnClickListener(new DeleteStreamListener(this, main, target, navigator));
        // The delete button is shown because this screen edits a target that already exists.
        deleteStreamButton.setVisibility(View.VISIBLE);

        Button cancelButton = (Button) main.findViewById(R.id.eCancel);
        cancelButton.setOnClickListener(new CancelEditListener(this, navigator));

        Button backButton = (Button)  main.findViewById(R.id.eBackButton);
        backButton.setOnClickListener(new BackEditListener(this, navigator));
    }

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
