/*
 * Records an announced outgoing stream in the activity's session map, keyed by stream name.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import casting.ServiceState;
import casting.StreamState;
import messaging.MessageType;
import messaging.TopicListener;

class ConnectionAddHandler implements TopicListener<StreamState> {

    final MessageRouter router;

    ConnectionAddHandler(MessageRouter ref) { router = ref; }

    @Override
    public void onMessage(MessageType type, StreamState newConnection) {
        ServiceState castingSession = router.main.castingSession;
        if (castingSession != null) {
            // A stream whose name is already present replaces the earlier entry; with no session
            // the announcement is dropped.
            castingSession.outgoingStreams.put(newConnection.name, newConnection);
        }
    }
}
