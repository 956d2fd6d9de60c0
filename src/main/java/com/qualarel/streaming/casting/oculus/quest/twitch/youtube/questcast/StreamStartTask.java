package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import android.content.Context;
import events.AudioDropsEvent;
import events.TranscodingDropsEvent;
import holder.Cell;
import media.MediaFormatProvider;
import app.scheduler.TaskRunner;

/**
 * Audio encoder whose drop callbacks record a drop in the service state, set a holder to
 * 10, and emit a drop event.
 */
class StreamStartTask extends AudioEncoderFactory {

    final CastingService service;

    private final Cell audioDropTimer;
    private final Cell transcodingDropTimer;

    StreamStartTask(CastingService service, Context context, TaskRunner taskRunner, MediaFormatProvider mediaFormatProvider, boolean enableAudio, Cell audioDropTimer, Cell transcodingDropTimer) {
        super(context, taskRunner, mediaFormatProvider, enableAudio);
        this.service = service;

        this.audioDropTimer = audioDropTimer;
        this.transcodingDropTimer = transcodingDropTimer;
    }

    @Override
    protected void onAudioDropped() {
        // The drop is recorded even when no event can be sent.
        service.state.audioDrops = true;
        audioDropTimer.value = 10;

        // the event is only sent once
        if (service.audioDropsEventPending) {
            if (service.eventSink != null) {
                // The flag is cleared only when a sink exists, so with no sink the event stays
                // pending for a later start.
                service.audioDropsEventPending = false;
                service.eventSink.send(new AudioDropsEvent());
            }
        }
    }

    /**
     * Mirrors onAudioDropped for transcoding drops. Clearing transcodingDropsEventPending limits the event to one send.
     */
    @Override
    protected void onTranscodingDropped() {
        service.state.transcodingDrops = true;
        transcodingDropTimer.value = 10;

        if (service.transcodingDropsEventPending) {
            if (service.eventSink != null) {
                service.transcodingDropsEventPending = false;
                service.eventSink.send(new TranscodingDropsEvent());
            }
        }
    }
}
