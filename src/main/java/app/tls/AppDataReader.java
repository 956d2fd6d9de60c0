/*
 * Serves decrypted application data to the upper handler as a readable channel while
 * TlsConnection.onReadable is running. Plaintext already waiting in the connection's appInBuffer
 * is handed out first. Only when that is empty are new ciphertext bytes read from the lent source
 * into netInBuffer and unwrapped, straight into the caller's buffer, with appInBuffer catching
 * what does not fit. TlsConnection sets source only for one handler call and checks endOfStream
 * afterwards to end its loop.
 */
package app.tls;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

class AppDataReader implements ReadableByteChannel {
    ReadableByteChannel source;
    boolean endOfStream;
    final TlsConnection connection;

    /**
     * Scatter target for unwrap: slot 0 is the caller's buffer, set on each call, and slot 1 is
     * appInBuffer, so plaintext beyond dst's room is kept for the next read.
     */
    private ByteBuffer[] unwrapBuffers;

    AppDataReader(TlsConnection connection) {
        this.connection = connection;
        unwrapBuffers = new ByteBuffer[2];
        unwrapBuffers[1] = connection.appInBuffer;
    }

    @Override
    public int read(ByteBuffer dst) throws IOException {
        int consumed = 0;
        if (!connection.appInFlipped) {
            ((Buffer) connection.appInBuffer).flip();
            connection.appInFlipped = true;
        }
        if (connection.appInBuffer.hasRemaining()) {
            int origin = dst.position();
            // Caps the limit so put copies only what fits; e.g. with 100 bytes pending and 30 free
            // in dst, 30 are copied and 70 remain once the limit is restored.
            if (connection.appInBuffer.remaining() > dst.remaining()) {
                int limit = connection.appInBuffer.limit();
                ((Buffer) connection.appInBuffer).limit(connection.appInBuffer.position() + dst.remaining());
                dst.put(connection.appInBuffer);
                ((Buffer) connection.appInBuffer).limit(limit);
            } else {
                dst.put(connection.appInBuffer);
            }
            consumed = dst.position() - origin;
        } else {
            if (source != null || connection.netInBuffer.hasRemaining()) {
                connection.netInBuffer.compact();
                consumed = source == null ? 0 : source.read(connection.netInBuffer);
                ((Buffer) connection.netInBuffer).flip();
                // Zero or negative, which includes having no source, makes TlsConnection stop
                // calling the handler after this event.
                if (consumed <= 0) {
                    endOfStream = true;
                }
                // Records left over from the handshake's last read are unwrapped without new bytes.
                if (consumed > 0 || connection.netInBuffer.hasRemaining()) {
                    ((Buffer) connection.appInBuffer).clear();
                    connection.appInFlipped = false;
                    unwrapBuffers[0] = dst;
                    int origin = dst.position();

                    // Stops at an incomplete record, which unwrap leaves unconsumed, or when the
                    // buffer is drained.
                    while (connection.netInBuffer.hasRemaining() && connection.engine.unwrap(connection.netInBuffer, unwrapBuffers).bytesConsumed() != 0) {
                    }

                    consumed = dst.position() - origin;
                }
            }
        }
        return consumed;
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
