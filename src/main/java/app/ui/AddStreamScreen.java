/*
 * Singleton route for the add-stream page. On entry, show inflates the add-stream layout into the
 * activity and wires six buttons to listeners: RTMP, custom, Twitch and YouTube lead to their
 * setup screens, while cancel and back undo navigation. The data handed to onEnter and onExit must
 * be the Main activity, because both methods cast it. hide does nothing, so leaving the route
 * needs no cleanup.
 */
package app.ui;

import android.widget.Button;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;
import navigation.StateHistory;
import app.screen.Route;

public class AddStreamScreen implements Route {
  /**
   * Shared instance; the private constructor keeps it the only one.
   */
  public static final Route INSTANCE = new AddStreamScreen();

  @Override
  public void onEnter(StateHistory navigator, Object data) {
    show(navigator, (Main) data);
  }

  @Override
  public void onExit(StateHistory navigator, Object data) {
    hide(navigator, (Main) data);
  }

  private AddStreamScreen() {
  }

  public void show(final StateHistory navigator, final Main activity) {
    // The layout must be set first, because every findViewById below searches the new content
    // view.
    activity.setContentView(R.layout.addstream);

    ((Button) activity.findViewById(R.id.aRTMPStream)).setOnClickListener(new RtmpButtonClickListener(this, activity, navigator));
    ((Button) activity.findViewById(R.id.aCustomStream)).setOnClickListener(new CustomStreamClickListener(this, navigator));
    ((Button) activity.findViewById(R.id.aTwitchStream)).setOnClickListener(new TwitchStreamClickListener(this, navigator));
    ((Button) activity.findViewById(R.id.aYouTubeStream)).setOnClickListener(new YouTubeStreamClickListener(this, navigator));
    ((Button) activity.findViewById(R.id.aCancel)).setOnClickListener(new CancelClickListener(this, navigator));
    ((Button) activity.findViewById(R.id.asBackButton)).setOnClickListener(new BackClickListener(this, navigator));
  }

  public void hide(StateHistory navigator, Main activity) {
  }


}
