package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import net.ConnectionManager;
import events.AudioDropsEvent;
import events.VideoDropsEvent;
import holder.Cell;
import app.data.SocketClient;
import app.ratelimit.RateLimiter;
import rtmp.AacProfile;
import rtmp.ChannelLayout;
import config.TargetRule;
import java.io.InputStream;
import settings.StreamKeys;
import status.ServiceStatus;

/**
 * Socket client that, when audio or video frames were dropped, records a drop in the service state, sets a holder to
 * 10 and emits a one-time event.
 */
class StreamSessionTask extends SocketClient {

    final CastingService service;
    private final Cell audioDropTimer;
    private final Cell videoDropTimer;

    StreamSessionTask(CastingService service, String label, ConnectionManager connectionManager, TargetRule targetRule, AacProfile aacProfile, int sampleRate, ChannelLayout channelLayout, InputStream idleFlv, RateLimiter rateLimiter, Cell audioDropTimer, Cell videoDropTimer) {
        super(label, connectionManager, targetRule, aacProfile, sampleRate, channelLayout, idleFlv, rateLimiter);
        this.service = service;
        this.audioDropTimer = audioDropTimer;
        this.videoDropTimer = videoDropTimer;
    }

    /**
     * This shares the audioDropsEventPending flag with StreamStartTask, so only one AudioDropsEvent is sent
     * across both.
     */
    @Override
    protected void onAudioDropped() {
        service.state.audioDrops = true;
        audioDropTimer.value = 10;

        if (service.audioDropsEventPending) {
            if (service.eventSink != null) {
                service.audioDropsEventPending = false;
                service.eventSink.send(new AudioDropsEvent());
            }
        }
    }

    @Override
    protected void onPortBusy() {
        service.state.status = ServiceStatus.PORT_BUSY;
        service.broadcastTopic(StreamKeys.generalStateKey, service.state.toGeneralState());
        service.terminate();
    }

    /**
     * The video drop event is sent once, gated by videoDropsEventPending. It stays pending while there is no
     * event sink.
     */
    @Override
    protected void onVideoDropped() {
        service.state.videoDrops = true;
        videoDropTimer.value = 10;

        if (service.videoDropsEventPending) {
            if (service.eventSink != null) {
                service.videoDropsEventPending = false;
                service.eventSink.send(new VideoDropsEvent());
            }
        }
    }
}
