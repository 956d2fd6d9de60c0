/*
 * Handles the start-server request by recording the new settings in the shared ServiceState,
 * marking it changed and asking the streamer for a listening server. The server's later events
 * come back through ServerListener, which moves rtmpStatus through listening, failure or stop and
 * keeps one rtmpClients entry per player address.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import app.data.ConnectionHandle;
import app.data.ConnectionListener;
import casting.RtmpClientState;
import casting.ServiceState;
import java.net.InetAddress;
import messaging.MessageType;
import messaging.ReplyChannel;
import messaging.RequestHandler;
import net.NetAddresses;
import settings.RtmpServerSettings;
import status.ConnectionStatus;
import status.RtmpStatus;

/**
 * Starts the local RTMP server. Its state goes out on the next loop pass of the service, which
 * broadcasts the server state once per change and each changed player.
 */
class StartCastingCallback implements RequestHandler<RtmpServerSettings> {

    final CastingService service;

    StartCastingCallback(CastingService ref) {
        service = ref;
    }

    @Override
    public void onRequest(ReplyChannel replyChannel, MessageType type, RtmpServerSettings msg) {
        // Dropped before the streamer exists, as in ConnectionOpener.
        if (service.streamer == null) return;
        if (msg == null) return;

        ServiceState state = service.state;
        // Status and fields are reset before the server starts, so an old error is not shown for
        // the new attempt.
        state.rtmpStatus = RtmpStatus.STARTING;
        state.rtmpException = null;
        state.rtmpPort = msg.port;
        state.rtmpApp = msg.app;
        state.rtmpStreamId = msg.streamId;
        // The saved URL stands for rtmp://#MYIP#[:port]/app/id; players reach this device's address.
        InetAddress address = NetAddresses.findLocalIpv4();
        // Falls back to loopback when no local IPv4 address is found, so rtmpHost is never null.
        state.rtmpHost = (address != null ? address : InetAddress.getLoopbackAddress()).getHostAddress();
        // Every #MYIP# in the URL becomes the host; a null URL stays null.
        state.rtmpUrl = msg.url == null ? null : msg.url.replace("#MYIP#", state.rtmpHost);
        state.rtmpServerChanged = true;
        // Closing the handle stops the server.
        state.rtmpServer = service.streamer.connectTo(msg.port, msg.url, msg.app, msg.streamId, new ServerListener(service));
    }

    /**
     * The server's events, on the reactor thread.
     */
    static final class ServerListener implements ConnectionListener {
        private final CastingService service;

        ServerListener(CastingService service) {
            this.service = service;
        }

        @Override
        public void onListening(String host, int port) {
            service.state.rtmpStatus = RtmpStatus.LISTENING;
            service.state.rtmpServerChanged = true;
        }

        @Override
        public void onFailed(Exception e, boolean portBusy) {
            // A busy port is reported by status alone; other failures also keep the exception's
            // toString text.
            if (portBusy) {
                service.state.rtmpStatus = RtmpStatus.PORT_BUSY;
            } else {
                service.state.rtmpStatus = RtmpStatus.EXCEPTION;
                service.state.rtmpException = e.toString();
            }
            service.state.rtmpServerChanged = true;
        }

        @Override
        public void onPlayerConnected(String address, ConnectionHandle player) {
            // A new player starts as CONNECTING; a second connect from the same address replaces
            // the earlier entry.
            service.state.rtmpClients.put(address, new RtmpClientState(address, ConnectionStatus.CONNECTING, null, player));
        }

        @Override
        public void onPlayerPlaying(String address) {
            // The entry is replaced with the state toStreaming returns; events for an address not
            // in the map are ignored.
            RtmpClientState player = service.state.rtmpClients.get(address);
            if (player != null) {
                service.state.rtmpClients.put(address, player.toStreaming());
            }
        }

        @Override
        public void onPlayerClosed(String address, Exception e) {
            RtmpClientState player = service.state.rtmpClients.get(address);
            if (player != null) {
                // A closed player stays in the map with the close error recorded.
                service.state.rtmpClients.put(address, player.withError(e));
            }
        }

        @Override
        public void onStopped() {
            // A failed start or a stop from Home already set the end state.
            if (!service.state.rtmpStatus.terminal) {
                service.state.rtmpStatus = RtmpStatus.STOPPED;
                service.state.rtmpServerChanged = true;
            }
        }
    }
}
