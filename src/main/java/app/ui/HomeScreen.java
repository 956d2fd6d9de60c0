/*
 * Singleton route for the main screen. On entry, show inflates the home layout, seeds the casting
 * and RTMP toggle buttons from the activity's current casting session, adds one StreamItemView per
 * configured stream target, wires the navigation buttons and starts a HomeStatusUpdater that keeps
 * refreshing the labels. The visible cell is shared with the updater and with each stream item:
 * show sets it true and hide sets it false, which stops the updater from reposting itself. Each
 * toggle button shares a state cell and a delay counter cell with its click listener and with the
 * updater.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;
import config.StreamTarget;
import holder.Cell;
import navigation.StateHistory;
import app.screen.Route;
import app.streamcontrol.StreamItemView;

import java.util.Collection;

public class HomeScreen implements Route {
  public static final Route INSTANCE = new HomeScreen();
  /**
   * Shared flag read by HomeStatusUpdater and handed to each StreamItemView; it starts false.
   */
  final Cell visible = new Cell(false);


  @Override
  public void onEnter(StateHistory navigator, Object data) {
    show(navigator, (Main) data);
  }

  @Override
  public void onExit(StateHistory navigator, Object data) {
    hide(navigator, (Main) data);
  }

  private HomeScreen() {
  }

  public void show(final StateHistory navigator, final Main activity) {
    activity.setContentView(R.layout.home);


    // True means stopped: the click listener starts casting when it is true. It stays true when
    // there is no casting session.
    final Cell startStopState = new Cell(true);
    Button startStopButton = (Button) activity.findViewById(R.id.hStartStopButton);
    if (activity.castingSession != null) {
      startStopState.value = activity.castingSession.status.busy;
      startStopButton.setCompoundDrawablesWithIntrinsicBounds(0, ((Boolean) startStopState.value) ? R.drawable.stopbutton : R.drawable.playbutton, 0, 0);
    }
    // Number of updater runs left during which the casting button is not synced after a click; 0
    // lets the first run sync it at once.
    final Cell startStopDelayCounter = new Cell(0);
    startStopButton.setOnClickListener(new StartStopCastingClickListener(this, startStopState, activity, startStopButton, startStopDelayCounter));

    TextView audioIssues = (TextView) activity.findViewById(R.id.hAudioIssues);
    TextView videoIssues = (TextView) activity.findViewById(R.id.hVideoIssues);
    TextView avIssues = (TextView) activity.findViewById(R.id.hAVIssues);
    TextView transcodeIssues = (TextView) activity.findViewById(R.id.hTranscodeIssues);
    TextView statusLabel = (TextView) activity.findViewById(R.id.hStatusLabel);
    TextView cpuLabel = (TextView) activity.findViewById(R.id.hCPULabel);
    TextView trafficLabel = (TextView) activity.findViewById(R.id.hTrafficLabel);

    final Cell rtmpStartStopState = new Cell(true);
    View rtmpSection = activity.findViewById(R.id.hRTMPSection);
    ImageButton rtmpStartStopButton = (ImageButton) activity.findViewById(R.id.hRTMPStartStopButton);
    ImageButton rtmpEditButton = (ImageButton) activity.findViewById(R.id.hRTMPSettingsButton);
    if (activity.castingSession != null) {
      // A terminal RTMP status maps to true, the stopped state, so the button shows the play icon.
      rtmpStartStopState.value = activity.castingSession.rtmpStatus.terminal;
      rtmpStartStopButton.setImageResource(((Boolean) rtmpStartStopState.value) ? R.drawable.playbutton : R.drawable.stopbutton);
    }
    final Cell rtmpStartStopDelayCounter = new Cell(0);
    rtmpStartStopButton.setOnClickListener(new RtmpStartStopClickListener(this, rtmpStartStopState, activity, rtmpStartStopButton, rtmpEditButton, rtmpStartStopDelayCounter));
    rtmpEditButton.setOnClickListener(new RtmpEditClickListener(this, navigator));

    TextView rtmpStatusLabel = (TextView) activity.findViewById(R.id.hRTMPStatusLabel);
    TextView rtmpUrlLabel = (TextView) activity.findViewById(R.id.hRTMPUrlLabel);


    // Set before the stream items and the updater are created so that both see the screen as
    // shown; the updater's first run reposts itself only if this is true.
    visible.value = true;

    LinearLayout streamsLayout = (LinearLayout) activity.findViewById(R.id.hAppLayout);
    // One row is added per value in the settings' target map; an empty map adds no rows.
    Collection<StreamTarget> streamTargets = activity.settings.targets.values();
    for (StreamTarget streamTarget : streamTargets) {
      streamsLayout.addView(new StreamItemView(navigator, activity, visible, streamTarget).getView());
    }

    Button addStreamButton = (Button) activity.findViewById(R.id.hAddStreamButton);
    addStreamButton.setOnClickListener(new AddStreamClickListener(this, navigator));

    Button helpButton = (Button) activity.findViewById(R.id.hHelpButton);
    helpButton.setOnClickListener(new HelpClickListener(this, navigator));

    Button upgradeButton = (Button) activity.findViewById(R.id.hPurchaseButton);
    upgradeButton.setOnClickListener(new UpgradeClickListener(this, navigator));

    HomeStatusUpdater updater = new HomeStatusUpdater(this, statusLabel, activity, cpuLabel, trafficLabel, audioIssues, avIssues, videoIssues, transcodeIssues, startStopDelayCounter, startStopState, startStopButton, rtmpStartStopDelayCounter, rtmpStatusLabel, rtmpStartStopState, rtmpStartStopButton, rtmpEditButton, rtmpUrlLabel, rtmpSection);
    // Calling run directly does the first refresh at once and, because visible is already true,
    // schedules the repeating refresh.
    updater.run();
  }

  public void hide(StateHistory navigator, Main activity) {
    // The updater checks this flag at its next run and then stops reposting itself.
    visible.value = false;
  }


}
