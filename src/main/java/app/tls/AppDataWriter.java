/*
 * Encrypts what the upper handler writes during TlsConnection.onWritable into the connection's
 * netOutBuffer, and the connection flushes that buffer to the transport after the handler returns.
 * Writes are refused with 0 whenever sink is unset, which is outside that callback; sink is used
 * only for this check.
 */
package app.tls;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

class AppDataWriter implements WritableByteChannel {
    public WritableByteChannel sink;
    final TlsConnection connection;

    AppDataWriter(TlsConnection connection) {
        this.connection = connection;
    }

    @Override
    public int write(ByteBuffer src) throws SSLException {
        if (sink == null) {
            return 0;
        }
        // The engine's handshake status is copied back so the next pass of onWritable acts on it.
        SSLEngineResult result = connection.engine.wrap(src, connection.netOutBuffer);
        connection.handshakeStatus = result.getHandshakeStatus();
        switch (result.getStatus()) {
            case BUFFER_UNDERFLOW:
                connection.abort(null);
                throw new TlsException();
            case BUFFER_OVERFLOW:
                // A session that now needs larger records gets a bigger buffer holding the bytes
                // wrapped so far, and the caller's retry then fits.
                int size = connection.engine.getSession().getPacketBufferSize();
                if (size > connection.netOutBuffer.capacity()) {
                    ByteBuffer bb = ByteBuffer.allocate(size);
                    ((Buffer) connection.netOutBuffer).flip();
                    bb.put(connection.netOutBuffer);
                    connection.netOutBuffer = bb;
                } else {
                    // Still no room with an empty buffer cannot be fixed by flushing, so the
                    // connection is aborted; otherwise the caller retries after the buffered
                    // records are sent.
                    if (connection.netOutBuffer.position() == 0) {
                        connection.abort(null);
                        throw new TlsException();
                    }
                    return result.bytesConsumed();
                }
                break;
            case OK:
                return result.bytesConsumed();
            case CLOSED:
                return -1;
        }
        return result.bytesConsumed();
    }

    @Override
    public void close() {
        connection.finish();
    }

    @Override
    public boolean isOpen() {
        return true;
    }
}
