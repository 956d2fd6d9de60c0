/*
 * Runs when the Delete button of the delete dialog is pressed. It removes the edited stream target
 * from the app settings, saves them, and steps back in the navigation history to the previous
 * state.
 */
package app.stream.editor;

import android.content.DialogInterface;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import config.AppSettings;
import config.StreamTarget;
import navigation.StateHistory;

// Delete confirmation
class TwitchDeleteConfirmListener implements DialogInterface.OnClickListener {

  final TwitchDeleteStreamClickListener owner;

  private final Main main;
  private final StreamTarget stream;
  private final StateHistory navigator;

  TwitchDeleteConfirmListener(TwitchDeleteStreamClickListener owner, Main main, StreamTarget stream, StateHistory navigator) {
    this.owner = owner;
    this.main = main;
    this.stream = stream;
    this.navigator = navigator;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    final AppSettings settings = main.settings;
    if (settings != null) {
      // Targets are keyed by label, so the entry is removed under stream.label.
      settings.targets.remove(stream.label);
    }
    // Saves and leaves the screen even when there were no settings to change.
    main.saveSettings();
    navigator.undo();
  }
}
