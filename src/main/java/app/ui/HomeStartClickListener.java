package app.ui;

import android.view.View;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import events.CastingStopEvent;

/**
 * Sends a casting stop event when an update manager exists, then opens the store page.
 */
class HomeStartClickListener implements View.OnClickListener {


  private final Main activity;

  HomeStartClickListener(final UpgradeScreen upgradeScreen, final Main activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // eventSink may be null. The stop event is then skipped, but the store page still opens.
    if (this.activity.eventSink != null) {
      this.activity.eventSink.send(new CastingStopEvent());
    }
    this.activity.storeLauncher.launch();
  }
}
