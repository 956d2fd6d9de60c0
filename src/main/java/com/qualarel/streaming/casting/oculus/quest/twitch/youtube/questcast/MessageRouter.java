/*
 * Subscribes the activity to the casting service's topics. Each of the seven listeners is
 * registered for one key, and each one writes into main.castingSession.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import messaging.MessageType;
import messaging.MessagingClient;
import settings.StreamKeys;

class MessageRouter extends MessagingClient {

    final Main main;

    MessageRouter(Main activity) {
        super();
        this.main = activity;

        // Only this listener replaces castingSession; the others skip their update while it is
        // null, so their messages are lost until a full snapshot arrives.
        addListener(new AppStatusHandler(this), new MessageType[]{StreamKeys.serviceStateKey});
        addListener(new StreamInfoHandler(this), new MessageType[]{StreamKeys.generalStateKey});
        addListener(new StreamStatsHandler(this), new MessageType[]{StreamKeys.rtmpServerStateKey});
        addListener(new ChannelAddHandler(this), new MessageType[]{StreamKeys.rtmpClientStateKey});
        addListener(new ChannelRemoveHandler(this), new MessageType[]{StreamKeys.rtmpClientRemovalKey});
        addListener(new ConnectionAddHandler(this), new MessageType[]{StreamKeys.streamStateKey});
        addListener(new ConnectionRemoveHandler(this), new MessageType[]{StreamKeys.streamRemovalKey});
    }

    /**
     * Connecting and disconnecting trigger no work here.
     */
    @Override
    protected void onConnected() { }

    @Override
    protected void onDisconnected() { }
}
