/*
 * Singleton route for the welcome page: on entry it inflates the welcome layout into the Main
 * activity given as data and attaches the Next listener, which can save the hide-welcome choice
 * before going home. The data passed to onEnter and onExit must be that activity, because both
 * methods cast it. hide does nothing.
 */
package app.ui;

import android.widget.Button;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;
import navigation.StateHistory;
import app.screen.Route;

public class WelcomeScreen implements Route {
  public static final Route INSTANCE = new WelcomeScreen();

  @Override
  public void onEnter(StateHistory navigator, Object data) {
    show(navigator, (Main) data);
  }

  @Override
  public void onExit(StateHistory navigator, Object data) {
    hide(navigator, (Main) data);
  }

  private WelcomeScreen() {
  }

  public void show(final StateHistory navigator, final Main activity) {
    activity.setContentView(R.layout.welcome);
    Button next = (Button) activity.findViewById(R.id.wNextButton);
    next.setOnClickListener(new WelcomeNextClickListener(this, activity, navigator));
  }

  public void hide(StateHistory navigator, Main activity) {
  }


}
