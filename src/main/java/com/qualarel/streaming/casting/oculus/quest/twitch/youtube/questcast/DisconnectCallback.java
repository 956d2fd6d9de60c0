/*
 * Looks the message up as a player address in the service state and closes that player's handle;
 * unknown addresses and players without a handle are ignored, and the entry stays in the map.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import casting.RtmpClientState;
import messaging.MessageType;
import messaging.ReplyChannel;
import messaging.RequestHandler;

/**
 * Closes one player of the local RTMP server, by its address.
 */
class DisconnectCallback implements RequestHandler<String> {

    final CastingService service;

    DisconnectCallback(CastingService ref) {
        service = ref;
    }

    @Override
    public void onRequest(ReplyChannel replyChannel, MessageType type, String msg) {
        RtmpClientState player = service.state.rtmpClients.get(msg);
        if (player == null) return;
        if (player.extras == null) return;
        player.extras.close();
    }
}
