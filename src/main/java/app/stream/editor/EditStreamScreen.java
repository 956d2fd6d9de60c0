/*
 * Builds the edit screen for one stored stream target when the navigator enters this route. It
 * sets the layout, fills the region spinner, name and stream key from the target, and wires the
 * name watcher and the save, delete, cancel and back buttons. The target is found by
 * app.editedTargetLabel, which must be set before entry. Leaving the route does nothing, and the
 * private constructor means only the shared INSTANCE is used.
 */
package app.stream.editor;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.StreamConstants;
import app.screen.Route;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;
import config.StreamTarget;
import navigation.StateHistory;

/**
 * Edits an RTMP stream
 */
public class EditStreamScreen implements Route {
  public final static Route INSTANCE = new EditStreamScreen();

  @Override
  public void onEnter(final StateHistory state, final Object data) {
    // data must be the Main activity, or the cast fails.
    showEditScreen(state, (Main) data);
  }

  @Override
  public void onExit(final StateHistory state, final Object data) {
    hideEditScreen(state, (Main) data);
  }

  private EditStreamScreen() {
  }

  public void showEditScreen(final StateHistory navigator, final Main app) {
    app.setContentView(R.layout.editpreconf);

    // The target being edited is the one keyed by app.editedTargetLabel; it must exist, since stream is
    // dereferenced below.
    final StreamTarget stream = app.settings.targets.get(app.editedTargetLabel);

    final Spinner server = (Spinner) app.findViewById(R.id.eServerList);
    // The position of the target's host in the host list selects the entry of regionNames, so both
    // arrays must be in the same order. A host that is not in the list leaves the index one past
    // the last host.
    int selectedRegionIndex = 0;
    for (String host : StreamConstants.twitchHosts) {
      if (host.equals(stream.host)) {
        break;
      }
      ++selectedRegionIndex;
    }
    // Set up the list of server regions
    final ArrayAdapter<String> adapter = new ArrayAdapter<>(app,
        android.R.layout.simple_spinner_item, StreamConstants.regionNames);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    server.setAdapter(adapter);
    server.setSelection(selectedRegionIndex);

    final TextView nameEmpty =
        (TextView) app.findViewById(R.id.eNameEmpty);
    final TextView nameInUse =
        (TextView) app.findViewById(R.id.eNameInUse);

    final Button ok = (Button) app.findViewById(R.id.eOK);

    final EditText connectionName =
        (EditText) app.findViewById(R.id.eConnectionName);
    // The text is set before the watcher is attached, so filling in the field here does not
    // trigger validation.
    connectionName.setText(stream.label);
    connectionName.addTextChangedListener(
        new ConnectionNameWatcher(this, connectionName, nameEmpty, ok, app, stream, nameInUse)
    );

    final EditText streamKey =
        (EditText) app.findViewById(R.id.eStreamKey);
    // A null stream id is shown as an empty field.
    streamKey.setText((stream.streamId == null) ? "" : stream.streamId);

    ok.setText("OK");
    ok.setOnClickListener(
        new TwitchSaveStreamClickListener(this, server, connectionName, streamKey, app, stream, navigator));

    final Button delete =
        (Button) app.findViewById(R.id.eDelete);
    delete.setOnClickListener(
        new  TwitchDeleteStreamClickListener(this, app, stream, navigator));
    delete.setVisibility(View.VISIBLE);

    final Button cancel = (Button) app.findViewById(R.id.eCancel);
    cancel.setOnClickListener(new HomeButtonListener(this, navigator));

    final Button back =
        (Button) app.findViewById(R.id.eBackButton);
    back.setOnClickListener(new BackButtonListener(this, navigator));
  }

  public void hideEditScreen(final StateHistory navigator, final Main app) {
    // no specific actions required
  }
}
