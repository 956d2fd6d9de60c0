/*
 * Click handler for the home screen's RTMP server toggle. The stopped cell decides the direction:
 * when it is true, the server is started with the port, URL, app and stream key from settings;
 * otherwise it is stopped. The icon and state change before the activity is called, and the shared
 * cooldown is then set to 6, so HomeStatusUpdater leaves these buttons alone for six refreshes
 * before matching them to the reported server status.
 */
package app.ui;

import android.view.View;
import android.widget.ImageButton;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;
import holder.Cell;
import app.util.android.AndroidUtils;

class RtmpStartStopClickListener implements View.OnClickListener {

  private final Cell stopped;
  private final Main activity;
  private final ImageButton startStopButton;
  private final ImageButton settingsButton;
  private final Cell cooldown;

  RtmpStartStopClickListener(final HomeScreen homeScreen, final Cell stopped, final Main activity, final ImageButton startStopButton, final ImageButton settingsButton, final Cell cooldown) {
    this.stopped = stopped;
    this.activity = activity;
    this.startStopButton = startStopButton;
    this.settingsButton = settingsButton;
    this.cooldown = cooldown;
  }

  @Override
  public void onClick(View v) {
    if ((Boolean) stopped.value) {
      AndroidUtils.showToastFlag(activity, "Starting RTMP server...", false);
      startStopButton.setImageResource(R.drawable.stopbutton);
      // Settings stay locked while the server starts; the updater enables them again once the
      // status is terminal or casting is off.
      settingsButton.setEnabled(false);
      settingsButton.setImageResource(R.drawable.settingsbuttongray);
      stopped.value = false;

      activity.startRtmpServer(activity.settings.rtmpPort, activity.settings.rtmpUrl, activity.settings.rtmpApp, activity.settings.rtmpStreamKey);
      // Keep the status updater from overwriting the buttons for a few ticks
      cooldown.value = 6;
    } else {
      AndroidUtils.showToastFlag(activity, "Stopping RTMP server...", false);
      startStopButton.setImageResource(R.drawable.playbutton);
      stopped.value = true;

      activity.stopRtmpServer();
      cooldown.value = 6;
    }
  }
}
