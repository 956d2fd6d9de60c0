/*
 * Drops an RTMP client from the activity's session map when its removal is announced.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import casting.ServiceState;
import messaging.MessageType;
import messaging.TopicListener;

class ChannelRemoveHandler implements TopicListener<String> {

    final MessageRouter router;

    ChannelRemoveHandler(MessageRouter ref) { router = ref; }

    @Override
    public void onMessage(MessageType type, String removedAddress) {
        ServiceState castingSession = router.main.castingSession;
        if (castingSession != null) {
            // The key is the remote address that ChannelAddHandler used to store the client; an
            // address not in the map leaves it unchanged.
            castingSession.rtmpClients.remove(removedAddress);
        }
    }
}
