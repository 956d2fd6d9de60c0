/*
 * Help screen handler that asks the activity's URL opener to start a support email with a preset
 * subject line; it holds only the activity.
 */
package app.ui;

import android.view.View;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;

class EmailSupportClickListener implements View.OnClickListener {

  private final Main activity;

  EmailSupportClickListener(final HelpScreen helpScreen, final Main activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    this.activity.urlOpener.openUrl("mailto:support@streamhelp.example?subject=[QuestCast]");
  }
}
