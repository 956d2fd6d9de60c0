/*
 * Copies a general-state broadcast into the activity's session. When the status is no longer busy,
 * it marks the RTMP server and all outgoing streams not yet STOPPED as ended. It may also prompt
 * for an update.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import casting.ServiceState;
import casting.StreamState;
import messaging.MessageType;
import messaging.TopicListener;
import state.GeneralState;
import status.ConnectionStatus;
import status.RtmpStatus;
import status.ServiceStatus;
import java.util.Map;

class StreamInfoHandler implements TopicListener<GeneralState> {

    final MessageRouter router;

    StreamInfoHandler(MessageRouter ref) { router = ref; }

    @Override
    public void onMessage(MessageType type, GeneralState msg) {
        ServiceState castingSession = router.main.castingSession;
        if (castingSession != null) {
            castingSession.cpuLoad = msg.cpuLoad;
            castingSession.bandwidth = msg.bandwidth;
            // The busy check below reads this new status, not the previous one.
            castingSession.status = msg.status;
            castingSession.exception = msg.exception;

            castingSession.audioDrops = msg.audioDrops;
            castingSession.videoDrops = msg.videoDrops;
            castingSession.transcodingDrops = msg.transcodingDrops;

            // once the service is no longer busy, everything still running is marked as stopped
            if (!castingSession.status.busy) {
                // rtmpServerChanged set to true flags the forced stop for whatever later reads the
                // session.
                castingSession.rtmpStatus = RtmpStatus.STOPPED;
                castingSession.rtmpServerChanged = true;
                for (Map.Entry<String, StreamState> entry : castingSession.outgoingStreams.entrySet()) {
                    // Each running stream becomes withError(null, null) under the same key;
                    // streams already STOPPED are left as they were.
                    if (entry.getValue().status != ConnectionStatus.STOPPED) entry.setValue(entry.getValue().withError(null, null));
                }
            }

            // Same prompt rule as AppStatusHandler: it needs canPromptUpdate and an APP_EXPIRED
            // status.
            if (router.main.canPromptUpdate) {
                if (msg != null) {
                    if (msg.status == ServiceStatus.APP_EXPIRED) {
                        router.main.showUpdateRequired();
                    }
                }
            }
        }
    }
}
