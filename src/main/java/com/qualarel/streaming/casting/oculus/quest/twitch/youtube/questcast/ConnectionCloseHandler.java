/*
 * Closes an outgoing stream named in a request, by calling close on that stream's handle.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import casting.StreamState;
import messaging.MessageType;
import messaging.ReplyChannel;
import messaging.RequestHandler;

class ConnectionCloseHandler implements RequestHandler<String> {

    final CastingService service;

    ConnectionCloseHandler(CastingService ref) {
        service = ref;
    }

    @Override
    public void onRequest(ReplyChannel replyChannel, MessageType type, String msg) {
        StreamState connection = service.state.outgoingStreams.get(msg);
        // An unknown name or a stream with no handle yet is ignored, and nothing is sent on the
        // reply channel.
        if (connection == null) return;
        if (connection.extras == null) return;
        connection.extras.close();
    }
}
