/*
 * Handles the Save button of the Twitch edit form. It reads the chosen server, the connection name
 * and the stream key, builds a new StreamTarget with Twitch type and ingest, and stores it in the
 * settings under the typed name. When the name has changed, the old entry is dropped first; the
 * settings are then saved and the navigation history steps back.
 */
package app.stream.editor;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import app.data.StreamConstants;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import config.AppSettings;
import config.IngestType;
import config.StreamTarget;
import config.TargetType;
import navigation.StateHistory;

/**
 * Builds a fresh Twitch target from the form and stores it in place of the edited one.
 */
class TwitchSaveStreamClickListener implements View.OnClickListener {
  final EditStreamScreen owner;
  private final Spinner serverSpinner;
  private final EditText connectionName;
  private final EditText streamKeyField;
  private final Main main;
  private final StreamTarget stream;
  private final StateHistory navigator;

  TwitchSaveStreamClickListener(EditStreamScreen owner, Spinner server, EditText connectionName,
      EditText streamKey, Main main, StreamTarget stream, StateHistory navigator) {
    this.owner = owner;
    this.serverSpinner = server;
    this.connectionName = connectionName;
    this.streamKeyField = streamKey;
    this.main = main;
    this.stream = stream;
    this.navigator = navigator;
  }

  @Override
  public void onClick(final View v) {
    // The spinner position indexes twitchHosts, so regionNames must stay in the same order.
    String host = StreamConstants.twitchHosts[serverSpinner.getSelectedItemPosition()];
    // The typed name becomes the key of the settings entry at the put below.
    final String connection = connectionName.getText().toString();
    String streamKey =
        (streamKeyField.getText() == null) ? null : streamKeyField.getText().toString();
    // An empty key is stored as null.
    if (streamKey.length() == 0) {
      streamKey = null;
    }
    // The ingest URL is the rtmp template with $HOST$ replaced by the chosen host, so the app path
    // follows the host; the stream key may be null here.
    StreamTarget updatedStream = new StreamTarget(TargetType.TWITCH, IngestType.TWITCH,
        connection, host, "rtmp://$HOST$/app".replace("$HOST$", host),
        "app", streamKey);
    final AppSettings settings = main.settings;
    if (settings != null) {
      // The old key is removed only on a rename. With the same label, the put below overwrites the
      // entry.
      if (!stream.label.equals(updatedStream.label)) {
        settings.targets.remove(stream.label);
      }
      settings.targets.put(connection, updatedStream);
      main.saveSettings();
      // Leaves the screen only after saving. With no settings nothing is stored and the screen
      // stays open.
      navigator.undo();
    }
  }
}
