package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import messaging.MessageType;
import messaging.ReplyChannel;
import messaging.ReplyListener;
import settings.StreamKeys;

/**
 * Answers each request on the channel with the whole current service state under serviceStateKey.
 */
class ConnectionEventForwarder implements ReplyListener {

    final CastingService service;

    ConnectionEventForwarder(CastingService ref) {
        service = ref;
    }

    @Override
    public void onReply(ReplyChannel replyChannel, MessageType type) {
        service.replyWithTopic(replyChannel, StreamKeys.serviceStateKey, service.state);
    }
}
