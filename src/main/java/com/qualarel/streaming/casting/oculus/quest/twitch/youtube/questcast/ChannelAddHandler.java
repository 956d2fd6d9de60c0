package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import casting.RtmpClientState;
import casting.ServiceState;
import messaging.MessageType;
import messaging.TopicListener;

class ChannelAddHandler implements TopicListener<RtmpClientState> {

    final MessageRouter router;

    ChannelAddHandler(MessageRouter ref) { router = ref; }

    /**
     * Clients are keyed by remote address, so a repeated address replaces the earlier entry. The
     * address is also stored in lastPlayerAddress.
     */
    @Override
    public void onMessage(MessageType type, RtmpClientState newRtmpClient) {
        ServiceState castingSession = router.main.castingSession;
        if (castingSession != null) {
            castingSession.rtmpClients.put(newRtmpClient.remoteAddress, newRtmpClient);
            router.main.lastPlayerAddress = newRtmpClient.remoteAddress;
        }
    }
}
