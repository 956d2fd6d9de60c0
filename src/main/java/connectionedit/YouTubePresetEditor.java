/*
 * Builds the screen for adding a new YouTube target on the shared preset layout. The spinner lists
 * tier names, and YouTubeSaveListener later uses its position to pick a host and path.
 * YouTubeNameWatcher checks the name field. The screen starts with the empty-name warning shown
 * and OK disabled, and only the watcher can enable OK again.
 */
package connectionedit;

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
import navigation.StateHistory;

public class YouTubePresetEditor implements Route {

    /**
     * Single shared instance; the private constructor keeps any other from being made.
     */
    public static final Route INSTANCE = new YouTubePresetEditor();

    private YouTubePresetEditor() {
    }

    public void showEditor(StateHistory navigator, Main main) {
        // The layout must be set first, because the findViewById calls below look up views inside
        // it.
        main.setContentView(R.layout.editpreconf);
        ImageView logo = (ImageView) main.findViewById(R.id.eServiceLogo);
        logo.setImageResource(R.drawable.youtubelogo);

        Spinner serverList = (Spinner) main.findViewById(R.id.eServerList);
        // tierNames must stay in the same order as ingestHosts and ingestPaths, because the save
        // listener indexes both arrays by the spinner position.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(main, android.R.layout.simple_spinner_item, StreamConstants.tierNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        serverList.setAdapter(adapter);

        TextView nameEmpty = (TextView) main.findViewById(R.id.eNameEmpty);
        TextView nameInUse = (TextView) main.findViewById(R.id.eNameInUse);
        Button okButton = (Button) main.findViewById(R.id.eOK);

        EditText connName = (EditText) main.findViewById(R.id.eConnectionName);
        connName.addTextChangedListener(new YouTubeNameWatcher(this, nameEmpty, okButton, main, nameInUse));
        EditText streamKey = (EditText) main.findViewById(R.id.eStreamKey);

        // The initial state is set by hand: no text is set on the name field, so the watcher has
        // not run yet.
        nameEmpty.setVisibility(View.VISIBLE);
        okButton.setEnabled(false);

        okButton.setOnClickListener(new YouTubeSaveListener(this, serverList, connName, streamKey, main, navigator));

        Button cancelButton = (Button) main.findViewById(R.id.eCancel);
        cancelButton.setOnClickListener(new YouTubeCancelListener(this, navigator));

        Button backButton = (Button)  main.findViewById(R.id.eBackButton);
        backButton.setOnClickListener(new YouTubeBackListener(this, navigator));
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
