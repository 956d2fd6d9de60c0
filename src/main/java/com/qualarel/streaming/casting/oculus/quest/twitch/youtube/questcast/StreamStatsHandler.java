/*
 * Copies an RTMP server broadcast into the activity's session, field by field.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import casting.ServiceState;
import messaging.MessageType;
import messaging.TopicListener;
import state.RtmpServerState;

class StreamStatsHandler implements TopicListener<RtmpServerState> {

    final MessageRouter router;

    StreamStatsHandler(MessageRouter ref) { router = ref; }

    @Override
    public void onMessage(MessageType type, RtmpServerState rtmp) {
        ServiceState castingSession = router.main.castingSession;
        // Every RTMP field is overwritten, nulls included, so a broadcast with no exception clears
        // any earlier rtmpException; with no session the broadcast is dropped.
        if (castingSession != null) {
            castingSession.rtmpStatus = rtmp.status;
            castingSession.rtmpHost = rtmp.host;
            castingSession.rtmpPort = rtmp.port;
            castingSession.rtmpUrl = rtmp.url;
            castingSession.rtmpApp = rtmp.app;
            castingSession.rtmpStreamId = rtmp.streamId;
            castingSession.rtmpException = rtmp.exception;
        }
    }
}
