/*
 * Periodic refresher for the home screen. Each run first reposts itself on the status label when
 * the home screen's visible flag is true. It then reads the activity's casting session, treating a
 * missing one as stopped, and updates the status, CPU and traffic labels, the drop warnings and
 * the casting and RTMP toggle buttons. The toggle state and delay counter cells are shared with
 * the click listeners: while a counter is above zero a run only decrements it, so a button change
 * made by a click is not overwritten before the service reports the new state.
 */
package app.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import casting.ServiceState;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;
import config.AppSettings;
import holder.Cell;
import status.RtmpStatus;
import status.ServiceStatus;
import app.util.StringUtil;

class HomeStatusUpdater implements Runnable {

  private final HomeScreen homeScreen;
  private final TextView statusLabel;
  private final Main activity;
  private final TextView cpuLabel;
  private final TextView trafficLabel;
  private final TextView audioIssues;
  private final TextView videoIssues;
  private final TextView avIssues;
  private final TextView transcodeIssues;
  /**
   * Casting delay counter shared with StartStopCastingClickListener; while it is positive, a run
   * skips the casting button sync.
   */
  private final Cell delayCounter;
  private final Cell startStopState;
  private final Button startStopButton;
  private final Cell rtmpDelayCounter;
  private final TextView rtmpStatusLabel;
  /**
   * True means the RTMP server counts as stopped, the same meaning RtmpStartStopClickListener
   * gives it.
   */
  private final Cell rtmpToggleState;
  private final ImageButton rtmpStartStopButton;
  private final ImageButton rtmpSettingsButton;
  private final TextView rtmpUrlLabel;
  private final View rtmpSection;

  HomeStatusUpdater(final HomeScreen homeScreen, final TextView statusLabel, final Main activity, final TextView cpuLabel, final TextView trafficLabel, final TextView audioIssues, final TextView avIssues, final TextView videoIssues, final TextView transcodeIssues, final Cell startStopDelayCounter, final Cell startStopState, final Button startStopButton, final Cell rtmpStartStopDelayCounter, final TextView rtmpStatusLabel, final Cell rtmpStartStopState, final ImageButton rtmpStartStopButton, final ImageButton rtmpEditButton, final TextView rtmpUrlLabel, final View rtmpSection) {
    this.homeScreen = homeScreen;
    this.statusLabel = statusLabel;
    this.activity = activity;
    this.cpuLabel = cpuLabel;
    this.trafficLabel = trafficLabel;
    this.audioIssues = audioIssues;
    this.videoIssues = videoIssues;
    this.avIssues = avIssues;
    this.transcodeIssues = transcodeIssues;
    this.delayCounter = startStopDelayCounter;
    this.startStopState = startStopState;
    this.startStopButton = startStopButton;
    this.rtmpDelayCounter = rtmpStartStopDelayCounter;
    this.rtmpStatusLabel = rtmpStatusLabel;
    this.rtmpToggleState = rtmpStartStopState;
    this.rtmpStartStopButton = rtmpStartStopButton;
    this.rtmpSettingsButton = rtmpEditButton;
    this.rtmpUrlLabel = rtmpUrlLabel;
    this.rtmpSection = rtmpSection;
  }

  @Override
  public void run() {
    // Reschedules itself every 100 ms while the home screen is shown
    if ((Boolean) homeScreen.visible.value) {
      statusLabel.postDelayed(this, 100);
    }
    // Read once into a local so every check in this run sees the same session reference.
    ServiceState castingSession = activity.castingSession;

    boolean casting = false;
    ServiceStatus status = ServiceStatus.STOPPED;
    boolean audioDrops = false;
    boolean videoDrops = false;
    boolean transcodingDrops = false;
    // Drop flags count only while the status is RUNNING; a session in any other state shows no
    // warnings.
    if (castingSession != null) {
      status = castingSession.status;
      casting = castingSession.status == ServiceStatus.RUNNING;
      audioDrops = casting && castingSession.audioDrops;
      videoDrops = casting && castingSession.videoDrops;
      transcodingDrops = casting && castingSession.transcodingDrops;
    }


    statusLabel.setText(status.label);
    if (status.busy) {
      cpuLabel.setText(StringUtil.formatDouble(castingSession.cpuLoad, 1) + "%");
      // The factor of 8 turns the bandwidth figure into bits to match the bps suffix.
      trafficLabel.setText(StringUtil.formatByteSize((int) castingSession.bandwidth * 8) + "bps");
    } else {
      cpuLabel.setText("0%");
      trafficLabel.setText("0bps");
    }

    // Audio and video drops together show only the combined warning. For example, audio and video
    // both true make avIssues visible and hide the other two, while audio false and video true
    // show only videoIssues.
    if (audioDrops) {
      audioIssues.setVisibility(videoDrops ? View.GONE : View.VISIBLE);
      avIssues.setVisibility(videoDrops ? View.VISIBLE : View.GONE);
      videoIssues.setVisibility(View.GONE);
    } else {
      audioIssues.setVisibility(View.GONE);
      avIssues.setVisibility(View.GONE);
      videoIssues.setVisibility(videoDrops ? View.VISIBLE : View.GONE);
    }
    transcodeIssues.setVisibility(transcodingDrops ? View.VISIBLE : View.GONE);

    // Counts down the cooldown set by a click. For example, a click sets 3: the next three runs
    // lower it to 2, 1 and 0, and the fourth run, about 300 ms later, syncs the button from the
    // service status.
    if ((Integer) delayCounter.value > 0) {
      delayCounter.value = (Integer) delayCounter.value - 1;
    } else {
      // The state counts as stopped exactly when the service is not busy, and the icon and text
      // follow it.
      startStopState.value = !status.busy;
      startStopButton.setCompoundDrawablesWithIntrinsicBounds(0, ((Boolean) startStopState.value) ? R.drawable.playbutton : R.drawable.stopbutton, 0, 0);
      startStopButton.setText(((Boolean) startStopState.value) ? "Start" : "Stop");
    }


    // The same countdown for RTMP: a click sets 6, so six runs pass before the RTMP controls are
    // synced.
    if ((Integer) rtmpDelayCounter.value > 0) {
      rtmpDelayCounter.value = (Integer) rtmpDelayCounter.value - 1;
    } else {
      AppSettings settings = activity.settings;
      // The RTMP section shows only when settings exist and both streamRecording and ipEnabled are
      // set; otherwise it is hidden.
      final boolean ipEnabled = settings != null && settings.streamRecording && settings.ipEnabled;
      if (ipEnabled) {
        RtmpStatus rtmpStatus = RtmpStatus.STOPPED;
        if (castingSession != null) {
          rtmpStatus = castingSession.rtmpStatus;
        }
        rtmpStatusLabel.setText("  Status: " + rtmpStatus.label);
        // The server counts as stopped when casting is off or its status is terminal, so a click
        // would then start it.
        rtmpToggleState.value = !casting || rtmpStatus.terminal;

        // The RTMP toggle works only while casting; otherwise it is disabled and shows a grey play
        // icon.
        rtmpStartStopButton.setEnabled(casting);
        rtmpStartStopButton.setImageResource(casting ? (((Boolean) rtmpToggleState.value) ? R.drawable.playbutton : R.drawable.stopbutton) : R.drawable.playbuttongray);
        // Settings can be edited only when the server status is terminal or casting is off.
        rtmpSettingsButton.setEnabled(rtmpStatus.terminal || !casting);
        rtmpSettingsButton.setImageResource((rtmpStatus.terminal || !casting) ? R.drawable.settingsbutton : R.drawable.settingsbuttongray);
        // The URL line is visible only while casting with the server LISTENING.
        if (casting && rtmpStatus == RtmpStatus.LISTENING) {
          rtmpUrlLabel.setText("  " + castingSession.rtmpUrl);
          rtmpUrlLabel.setVisibility(View.VISIBLE);
        } else {
          rtmpUrlLabel.setVisibility(View.GONE);
        }

        rtmpSection.setVisibility(View.VISIBLE);
      } else {
        rtmpSection.setVisibility(View.GONE);
      }
    }
  }
}
