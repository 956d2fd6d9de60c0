/*
 * Turns the outcome of one outgoing connection attempt into a new entry in the service's stream
 * map, replacing the draft stored under the same name.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import casting.StreamState;
import holder.Cell;
import app.data.ConnectCallback;
import app.data.Extras;

class ConnectionCallback implements ConnectCallback {

    final ConnectionOpener opener;
    private final StreamState connection;
    private final Cell connectionHolder;

    ConnectionCallback(ConnectionOpener ref, StreamState connection, Cell connectionHolder) {
        this.opener = ref;
        this.connection = connection;
        this.connectionHolder = connectionHolder;
    }

    @Override
    public void onConnected() {
        // The handle is read from the shared cell when the callback runs, since ConnectionOpener
        // fills that cell with what connectUrl returns.
        opener.service.state.outgoingStreams.put(connection.name, connection.toStreaming((Extras) connectionHolder.value));
    }

    @Override
    public void onFailed(Exception error) {
        // The failure entry keeps the stream's name, so it replaces the CONNECTING draft rather
        // than adding a second entry.
        opener.service.state.outgoingStreams.put(connection.name, connection.withError(error, (Extras) connectionHolder.value));
    }
}
