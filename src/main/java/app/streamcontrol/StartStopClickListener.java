/*
 * Toggle handler for a row's start/stop button, sharing its Cells with StatusUpdater and
 * StartCallback through StreamItemView. When a key is already known it starts at once. Otherwise
 * it opens StreamKeyDialog with a StartCallback, which completes the start only after the user
 * confirms.
 */
package app.streamcontrol;

import android.view.View;
import android.widget.ImageButton;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;

import holder.Cell;
import app.util.android.AndroidUtils;
import config.StreamTarget;

/**
 * Starts the stream when owner.stopped is true, otherwise stops it, then pauses status refreshes so
 * the new button state is not overwritten before the service reports the change.
 */
class StartStopClickListener implements View.OnClickListener
{
    final StreamItemView owner;
    private final StreamTarget settings;
    /**
     * keyRef is the row's pendingKey cell, filled by StatusUpdater with a key it has just saved;
     * streamKey holds a key the user chose to remember that is not yet saved.
     */
    private final Cell keyRef;
    private final Main activity;
    private final Cell streamKey;
    private final ImageButton startButton;
    private final ImageButton settingsButton;
    private final Cell delayCounter;

    StartStopClickListener(StreamItemView owner, StreamTarget settings, Cell keyRef, Main activity, Cell streamKey, ImageButton startButton, ImageButton settingsButton, Cell delayCounter) {
        this.owner = owner;
        this.settings = settings;
        this.keyRef = keyRef;
        this.activity = activity;
        this.streamKey = streamKey;
        this.startButton = startButton;
        this.settingsButton = settingsButton;
        this.delayCounter = delayCounter;
    }

    @Override
    public void onClick(View v) {
        if (owner.stopped) {
            // Example: a target with streamId null and an empty pendingKey has no key, so the
            // dialog opens instead of starting.
            boolean noKey = settings.streamId == null && keyRef.value == null;
            if (!noKey) {
                AndroidUtils.showToastFlag(activity, "Starting stream...", false);
                startButton.setImageResource(R.drawable.stopbutton);
                settingsButton.setEnabled(false);
                settingsButton.setImageResource(R.drawable.settingsbuttongray);
                owner.stopped = false;
                activity.startStreaming(
                        settings.label,
                        settings.host,
                        settings.url,
                        settings.app,
                        settings.streamId == null ? (String) keyRef.value : settings.streamId);
                delayCounter.value = 6;
            } else {
                // The dialog is prefilled with a remembered but unsaved key, if there is one;
                // nothing changes on the row until OK is pressed.
                StreamKeyDialog.show(activity, (String) streamKey.value, new StartCallback(this, activity, startButton, settingsButton, settings, streamKey, delayCounter));
            }
        } else {
            AndroidUtils.showToastFlag(activity, "Stopping stream...", false);
            startButton.setImageResource(R.drawable.playbutton);
            // Unlike starting, stopping leaves the settings button as it is; StatusUpdater
            // re-enables it once the status turns terminal.
            owner.stopped = true;
            activity.stopStreaming(settings.label);
            delayCounter.value = 6;
        }
    }
}
