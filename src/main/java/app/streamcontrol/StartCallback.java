/*
 * Finishes a stream start after the user confirms a key in StreamKeyDialog. onConfirm repeats
 * StartStopClickListener's start sequence with the typed key: a toast, the start button switched
 * to its stop image, the settings button greyed and disabled, the row marked as running, and
 * startStreaming called. It then optionally remembers the key and pauses status refreshes.
 */
package app.streamcontrol;

import android.widget.ImageButton;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Main;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;

import app.stream.messages.StreamStartMessage;
import holder.Cell;
import app.util.android.AndroidUtils;
import codec.HeaderVisitor;
import config.StreamTarget;

class StartCallback implements StreamKeyCallback {

    final StartStopClickListener owner;
    private final Main activity;
    private final ImageButton startButton;
    private final ImageButton settingsButton;
    private final StreamTarget settings;
    private final Cell streamKey;
    private final Cell delayCounter;

    StartCallback(StartStopClickListener owner, Main activity, ImageButton startButton, ImageButton settingsButton, StreamTarget settings, Cell streamKey, Cell delayCounter) {
        this.owner = owner;
        this.activity = activity;
        this.startButton = startButton;
        this.settingsButton = settingsButton;
        this.settings = settings;
        this.streamKey = streamKey;
        this.delayCounter = delayCounter;
    }

    @Override
    public void onConfirm(String key, boolean isSaved)
    {
        AndroidUtils.showToastFlag(activity, "Starting stream...", false);
        startButton.setImageResource(R.drawable.stopbutton);
        settingsButton.setEnabled(false);
        settingsButton.setImageResource(R.drawable.settingsbuttongray);
        // owner.owner is the StreamItemView behind the StartStopClickListener that created this
        // callback; clearing stopped makes the next click stop the stream.
        owner.owner.stopped = false;
        activity.startStreaming(
                settings.label,
                settings.host,
                settings.url,
                settings.app,
                key);
        // Only a key the user asked to remember goes into streamKey; StatusUpdater saves it into
        // the target once the stream reports STREAMING, then clears the cell.
        if (isSaved) {
            streamKey.value = key;
        }
        // Skips the next six StatusUpdater runs, which are 100 ms apart while it keeps polling, so
        // the new button images are not reset before the service reports the start.
        delayCounter.value = 6;
        // With no eventSink no start message is sent, but the stream has already been started.
        HeaderVisitor updater = activity.eventSink;
        if (updater != null) {
            updater.send(new StreamStartMessage(settings.type));
        }
    }

    /**
     * Cancelling leaves the buttons and stopped state unchanged.
     */
    @Override
    public void onCancel() {

    }
}
