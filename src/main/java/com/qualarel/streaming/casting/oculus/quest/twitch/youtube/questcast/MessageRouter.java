package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import messaging.MessageType;
import messaging.MessagingClient;
import settings.StreamKeys;

/**
 * Client-side router. Each topic key has exactly one handler, and the handlers keep Main's session
 * copy in step. A handler's name does not follow from its key, so use the pairings below.
 */
class MessageRouter extends MessagingClient {

    final Main main;

    MessageRouter(Main activity) {
        super();
        this.main = activity;

        addListener(new AppStatusHandler(this), new MessageType[]{StreamKeys.streamingKey});
        addListener(new StreamInfoHandler(this), new MessageType[]{StreamKeys.rtmpKey});
        addListener(new StreamStatsHandler(this), new MessageType[]{StreamKeys.ingestKey});
        addListener(new ChannelAddHandler(this), new MessageType[]{StreamKeys.targetKey});
        addListener(new ChannelRemoveHandler(this), new MessageType[]{StreamKeys.settingsKey});
        addListener(new ConnectionAddHandler(this), new MessageType[]{StreamKeys.streamTargetKey});
        addListener(new ConnectionRemoveHandler(this), new MessageType[]{StreamKeys.serviceKey});
    }

    /**
     * Connection changes need no action; handlers simply wait for the next message.
     */
    @Override
    protected void onConnected() { }

    @Override
    protected void onDisconnected() { }
}
