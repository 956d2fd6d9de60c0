/*
 * Polls the casting session to keep one stream row in sync with the service. Each refresh shows
 * the target's status text, sets the row's stopped flag, enables or greys both buttons, and
 * persists a key confirmed by a successful stream. The updater reschedules itself on statusView
 * every 100 ms for as long as runningFlag is true when a run begins. While delayCounter is above
 * zero it skips the refresh and counts down by one instead. StreamItemView calls run once at
 * construction, which both refreshes the row and starts the loop.
 */
package app.streamcontrol;

import android.widget.ImageButton;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;

import holder.Cell;
import casting.ServiceState;
import casting.StreamState;
import config.StreamTarget;
import status.ConnectionStatus;
import status.ServiceStatus;

class StatusUpdater implements Runnable {

    final StreamItemView owner;
    private final Cell runningFlag;
    private final Cell delayCounter;
    private final Main activity;
    private final StreamTarget settings;
    private final ImageButton startButton;
    private final ImageButton settingsButton;
    private final Cell streamKey;
    private final Cell pendingKey;

    StatusUpdater(StreamItemView owner, Cell runningFlag, Cell delayCounter, Main activity, StreamTarget settings, ImageButton startButton, ImageButton settingsButton, Cell streamKey, Cell pendingKey) {
        this.owner = owner;
        this.runningFlag = runningFlag;
        this.delayCounter = delayCounter;
        this.activity = activity;
        this.settings = settings;
        this.startButton = startButton;
        this.settingsButton = settingsButton;
        this.streamKey = streamKey;
        this.pendingKey = pendingKey;
    }

    @Override
    public void run() {
        // Rescheduling happens first and depends only on runningFlag at this moment; once
        // runningFlag is false, the current run is the last.
        if ((boolean) runningFlag.value) {
            owner.statusView.postDelayed(this, 100);
        }
        /* Refresh the status text and the buttons, unless a recent request is still settling */
        if ((int) delayCounter.value > 0) {
            // Example: after a request sets the counter to 6, runs one to six bring it down to 0
            // and the seventh run refreshes.
            delayCounter.value = (int) delayCounter.value - 1;
        } else {

            /* True iff the casting service is running. */
            boolean nwcond = false;

            /* Get the most up-to-date and relevant status from the service. */
            ConnectionStatus currentStatus = ConnectionStatus.STOPPED;
            final ServiceState session = activity.castingSession;
            // With no session, the row shows STOPPED with the start button disabled and grey, and
            // settings enabled.
            if (session != null) {
                nwcond = session.status == ServiceStatus.RUNNING;
                StreamState currentState = session.outgoingStreams.get(settings.label);
                if (currentState != null) {
                    currentStatus = currentState.status;
                }
            }
            owner.statusView.setText("  Status: " + currentStatus.label);
            // Terminal statuses count as stopped, so the next click on the start button starts a
            // stream.
            boolean isStopped = currentStatus.terminal;
            owner.stopped = isStopped;

            startButton.setEnabled(nwcond);
            // While the service is not running, the button always shows the grey play image
            // regardless of stopped.
            startButton.setImageResource(nwcond ? (owner.stopped ? R.drawable.playbutton : R.drawable.stopbutton) : R.drawable.playbuttongray);

            // Settings stay editable unless a stream is active on a running service.
            settingsButton.setEnabled(isStopped || !nwcond);
            settingsButton.setImageResource(isStopped || !nwcond ? R.drawable.settingsbutton : R.drawable.settingsbuttongray);

            /*
             * If we started without knowing the stream ID and successfully
             * established a connection, accept the ID, and save.
             */
            if (currentStatus == ConnectionStatus.STREAMING &&  streamKey.value != null) {
                // This row's final settings field still lacks the saved key, so pendingKey lets
                // StartStopClickListener start without the dialog next time.
                pendingKey.value = streamKey.value;
                activity.settings.targets.put(settings.label, settings.withStreamId((String)streamKey.value));
                activity.saveSettings();
                // Cleared so each confirmed key is saved only once.
                streamKey.value = null;
            }
        }
    }
}
