/*
 * Describes one outgoing stream's target (host, url, app and stream id), its connection status and
 * its error text. toStreaming and withError derive successor states, and StreamStateSerializer
 * carries the core fields through a Bundle.
 */
package casting;

import app.data.Extras;
import app.rate.ElapsedClock;
import status.ConnectionStatus;

/**
 * Per-stream state. Only the changed flag can change. createdAt is taken when this instance is built, so
 * each derived copy carries a new timestamp.
 */
public class StreamState {
    public static final StreamStateSerializer serializer = new StreamStateSerializer();
    public final String name;
    public final ConnectionStatus status;
    public final String host;
    public final String url;
    public final String app;
    public final String streamId;
    public final String exception;
    public final Extras extras;
    public final long createdAt;
    public boolean changed;

    public StreamState(String name, ConnectionStatus status, String host, String url, String app, String streamId, String exception, Extras extras) {
        // Every instance starts flagged as changed, including ones rebuilt by the serializer.
        this.changed = true;
        this.name = name;
        this.status = status;
        this.host = host;
        this.url = url;
        this.app = app;
        this.streamId = streamId;
        this.exception = exception;
        this.extras = extras;
        this.createdAt = ElapsedClock.INSTANCE.now();
    }

    public StreamState toStreaming(Extras extras) {
        // Moving to STREAMING clears any earlier exception text and replaces extras with the value
        // passed in.
        return new StreamState(name, ConnectionStatus.STREAMING, host, url, app, streamId, null, extras);
    }

    public StreamState withError(Exception error, Extras extras) {
        // A null error gives STOPPED with no text. Any other error gives EXCEPTION with
        // error.toString(). The name and target fields carry over unchanged.
        return new StreamState(name, error == null ? ConnectionStatus.STOPPED : ConnectionStatus.EXCEPTION, host, url, app, streamId, error == null ? null : error.toString(), extras);
    }
}
