/*
 * Removes an outgoing stream from the activity's session map when its removal is announced by
 * name.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import casting.ServiceState;
import messaging.MessageType;
import messaging.TopicListener;

class ConnectionRemoveHandler implements TopicListener<String> {

    final MessageRouter router;

    ConnectionRemoveHandler(MessageRouter ref) { router = ref; }

    @Override
    public void onMessage(MessageType type, String connectionId) {
        ServiceState castingSession = router.main.castingSession;
        if (castingSession != null) {
            // Uses the same name key as ConnectionAddHandler; an unknown name leaves the map
            // unchanged.
            castingSession.outgoingStreams.remove(connectionId);
        }
    }
}
