/*
 * Holds one RTMP client's address, connection status and error text, and derives follow-up states
 * as new instances instead of changing fields.
 */
package casting;

import app.data.Extras;
import app.rate.ElapsedClock;
import status.ConnectionStatus;

/**
 * Only the changed flag can change. Every transition builds a new instance, so createdAt is reset to the
 * clock time of that transition.
 */
public class RtmpClientState {
    public static final RtmpClientStateSerializer serializer = new RtmpClientStateSerializer();
    public final String remoteAddress;
    public final ConnectionStatus status;
    public final String exception;
    public final Extras extras;
    public final long createdAt;
    public boolean changed;

    public RtmpClientState(String remoteAddress, ConnectionStatus status, String exception, Extras extras) {
        // Each new or derived state starts flagged as changed.
        this.changed = true;
        this.remoteAddress = remoteAddress;
        this.status = status;
        this.exception = exception;
        this.extras = extras;
        this.createdAt = ElapsedClock.INSTANCE.now();
    }

    public RtmpClientState toStreaming() {
        // Keeps the existing exception text, unlike StreamState.toStreaming, which clears it.
        return new RtmpClientState(remoteAddress, ConnectionStatus.STREAMING, exception, extras);
    }

    public RtmpClientState withError(Exception error) {
        // A null error means a normal stop: STOPPED with no exception text. Any other error gives
        // EXCEPTION with error.toString().
        return new RtmpClientState(remoteAddress, error == null ? ConnectionStatus.STOPPED : ConnectionStatus.EXCEPTION, error == null ? null : error.toString(), extras);
    }
}
