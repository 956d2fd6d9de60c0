/*
 * Help screen handler that passes the support web form address to the activity's URL opener; it
 * keeps only the activity reference.
 */
package app.ui;

import android.view.View;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;

class WebFormClickListener implements View.OnClickListener {

  private final Main activity;

  WebFormClickListener(final HelpScreen helpScreen, final Main activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    this.activity.urlOpener.openUrl("http://contact.streamhelp.example");
  }
}
