/*
 * Marks the server stopping, closes its handle and every player's handle, then marks it stopped
 * and changed for the service loop; player entries stay in rtmpClients.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import app.data.Extras;
import casting.RtmpClientState;
import casting.ServiceState;
import messaging.MessageType;
import messaging.ReplyChannel;
import messaging.ReplyListener;
import status.RtmpStatus;

/**
 * Stops the local RTMP server and closes its players.
 */
class StopCastingCallback implements ReplyListener {

    final CastingService service;

    StopCastingCallback(CastingService ref) {
        service = ref;
    }

    @Override
    public void onReply(ReplyChannel replyChannel, MessageType type) {
        ServiceState state = service.state;
        state.rtmpStatus = RtmpStatus.STOPPING;
        Extras server = state.rtmpServer;
        // The field is cleared before close, so it is null even if close throws.
        state.rtmpServer = null;
        if (server != null) server.close();
        for (RtmpClientState player : state.rtmpClients.values()) {
            Extras extras = player.extras;
            if (extras != null) extras.close();
        }
        state.rtmpStatus = RtmpStatus.STOPPED;
        state.rtmpServerChanged = true;
    }
}
