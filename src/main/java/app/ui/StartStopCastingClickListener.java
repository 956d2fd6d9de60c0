/*
 * Click handler for the home screen's casting toggle. When the stopped cell is true, it starts
 * casting; otherwise it stops casting. The icon, text and state change before the activity is
 * called, and the cooldown of 3 keeps HomeStatusUpdater from syncing the button for three
 * refreshes, about 300 ms.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;
import holder.Cell;
import app.util.android.AndroidUtils;

class StartStopCastingClickListener implements View.OnClickListener {

  private final Cell stopped;
  private final Main activity;
  private final Button startStopButton;
  private final Cell cooldown;

  StartStopCastingClickListener(final HomeScreen homeScreen, final Cell stopped, final Main activity, final Button startStopButton, final Cell cooldown) {
    this.stopped = stopped;
    this.activity = activity;
    this.startStopButton = startStopButton;
    this.cooldown = cooldown;
  }

  @Override
  public void onClick(View v) {
    if ((Boolean) stopped.value) {
      AndroidUtils.showToastFlag(activity, "Starting casting service...", false);
      // The button changes before startCasting so the click shows at once; the updater confirms
      // the state after the cooldown.
      startStopButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.stopbutton, 0, 0);
      startStopButton.setText("Stop");
      stopped.value = false;

      activity.startCasting();
      // Keep the status updater from overwriting the button for a few ticks
      cooldown.value = 3;
    } else {
      AndroidUtils.showToastFlag(activity, "Stopping casting service...", false);
      startStopButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.playbutton, 0, 0);
      startStopButton.setText("Start");
      stopped.value = true;

      activity.stopCasting();
      cooldown.value = 3;
    }
  }
}
