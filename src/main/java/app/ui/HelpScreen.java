/*
 * Singleton route for the help page: on entry it inflates the help layout into the Main activity
 * passed as data and attaches one listener to each of its three buttons. The data passed to
 * onEnter and onExit must be that activity, because both methods cast it. hide does nothing, so
 * leaving the route needs no cleanup.
 */
package app.ui;

import android.widget.Button;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;
import navigation.StateHistory;
import app.screen.Route;

public class HelpScreen implements Route {
  /**
   * Sole instance, because the constructor is private.
   */
  public static final Route INSTANCE = new HelpScreen();

  @Override
  public void onEnter(StateHistory navigator, Object data) {
    show(navigator, (Main) data);
  }

  @Override
  public void onExit(StateHistory navigator, Object data) {
    hide(navigator, (Main) data);
  }

  private HelpScreen() {
  }

  public void show(final StateHistory navigator, final Main activity) {
    // The email and web form buttons both open links through activity.urlOpener.openUrl. Back undoes
    // navigation.
    activity.setContentView(R.layout.help);

    ((Button) activity.findViewById(R.id.hpEmailButton)).setOnClickListener(new EmailSupportClickListener(this, activity));
    ((Button) activity.findViewById(R.id.hpWebFormButton)).setOnClickListener(new WebFormClickListener(this, activity));
    ((Button) activity.findViewById(R.id.hpBackButton)).setOnClickListener(new HelpBackClickListener(this, navigator));
  }

  public void hide(StateHistory navigator, Main activity) {
  }


}
