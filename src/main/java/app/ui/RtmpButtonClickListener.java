package app.ui;

import android.app.AlertDialog;
import android.view.View;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import navigation.StateHistory;
import app.screen.Screen;

/**
 * Add-stream handler for the RTMP option. With ipEnabled set in settings it moves to the RTMP
 * setup screen. Otherwise it shows an alert offering the premium upgrade: Yes goes to the upgrade
 * screen through PremiumUpgradeDialogListener, and No only dismisses the alert.
 */
class RtmpButtonClickListener implements View.OnClickListener {

  private final Main activity;
  private final StateHistory navigator;

  RtmpButtonClickListener(final AddStreamScreen addStreamScreen, final Main activity, final StateHistory navigator) {
    this.activity = activity;
    this.navigator = navigator;
  }

  @Override
  public void onClick(View v) {
    if (activity.settings.ipEnabled) {
      navigator.setStates(new Screen[]{Screen.ADD_RTMP});
    } else {
      new AlertDialog.Builder(activity)
        .setTitle("Premium upgrade needed!")
        .setMessage("RTMP server functionality requires the purchase of the premium upgrade.\n\nWould you like to do so now?")
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setNegativeButton("No", null)
        .setPositiveButton("Yes", new PremiumUpgradeDialogListener(this, navigator))
        .show();
    }
  }
}
