/*
 * Handles the edit screen's Delete button by opening a confirmation dialog. The dialog's Delete
 * button hands the same Main, stream target and navigation history to TwitchDeleteConfirmListener,
 * which does the removal.
 */
package app.stream.editor;

import android.app.AlertDialog;
import android.view.View;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import config.StreamTarget;
import navigation.StateHistory;

/**
 * Asks for confirmation when Delete is clicked
 */
class TwitchDeleteStreamClickListener implements View.OnClickListener {

  final EditStreamScreen owner;

  private final Main main;

  private final StreamTarget stream;

  private final StateHistory navigator;

  TwitchDeleteStreamClickListener(EditStreamScreen owner, Main main, StreamTarget stream, StateHistory navigator) {
    this.owner = owner;
    this.main = main;
    this.stream = stream;
    this.navigator = navigator;
  }

  /**
   * Nothing is removed here. Only the dialog's Delete button deletes; Cancel has no listener and
   * just dismisses the dialog.
   */
  @Override
  public void onClick(final View v) {
    // Main serves as the dialog's context, and the message quotes the stream's label so the user
    // sees which target is meant.
    new AlertDialog.Builder(main)
        .setTitle("Delete Stream?")
        .setMessage(
            "Do you really want to delete the stream \"" + stream.label + "\"?\n" +
                "This can only be undone by re-creating it from scratch.")
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setNegativeButton("Cancel", null)
        .setPositiveButton("Delete", new TwitchDeleteConfirmListener(this, main, stream, navigator))
        .show();
  }
}
