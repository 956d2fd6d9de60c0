package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import casting.StreamState;
import holder.Cell;
import messaging.MessageType;
import messaging.ReplyChannel;
import messaging.RequestHandler;
import app.data.Extras;
import settings.StreamingTarget;
import status.ConnectionStatus;

class ConnectionOpener implements RequestHandler<StreamingTarget> {

    final CastingService service;

    ConnectionOpener(CastingService ref) { service = ref; }

    @Override
    public void onRequest(ReplyChannel replyChannel, MessageType type, StreamingTarget msg) {
        // Requests are dropped before the streamer exists and when no request body is given.
        if (service.streamer == null) return;
        if (msg == null) return;

        // the connection handle is only known once connectUrl returns
        Cell connectionHolder = new Cell();
        // The holder is still empty here, so the draft carries a null connection. The callback
        // reads the holder later instead.
        StreamState draft = new StreamState(msg.name, ConnectionStatus.CONNECTING, msg.host, msg.url, msg.app, msg.streamId, null, (Extras) connectionHolder.value);
        // The draft is stored before connecting: a refused connection reports on the reactor
        // thread at once. An existing entry with the same name is replaced.
        service.state.outgoingStreams.put(msg.name, draft);
        connectionHolder.value = service.streamer.connectUrl(msg.host, msg.url, msg.app, msg.streamId, new ConnectionCallback(this, draft, connectionHolder));
    }
}
