package app.stream.editor;

import android.content.DialogInterface;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import config.AppSettings;
import config.StreamTarget;
import navigation.StateHistory;

// Delete confirmation
class DeleteConfirmListener2 implements DialogInterface.OnClickListener {

  final DeleteStreamClickListener2 owner;

  private final Main main;
  private final StreamTarget stream;
  private final StateHistory callback;

  DeleteConfirmListener2(DeleteStreamClickListener2 owner, Main main, StreamTarget stream, StateHistory callback) {
    this.owner = owner;
    this.main = main;
    this.stream = stream;
    this.callback = callback;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    final AppSettings settings = main.settings;
    if (settings != null) {
      // Targets are keyed by label, so the entry is removed under stream.label.
      settings.targets.remove(stream.label);
    }
    // Saves and leaves the screen even when there were no settings to change.
    main.saveSettings();
    callback.undo();
  }
}
