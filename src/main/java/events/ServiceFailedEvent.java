/*
 * Sends the status code in two big-endian bytes, so only the low 16 bits of the int are kept.
 */
package events;

import codec.Header;
import protocol.MessageType;

/**
 * The service could not start; its body is the status code in 2 bytes (0 unknown, 410 expired).
 */
public class ServiceFailedEvent extends Header {
    private final int statusCode;

    public ServiceFailedEvent(final int statusCode) {
        super(MessageType.SERVICE_FAILED);
        this.statusCode = statusCode;
    }

    @Override
    public int getSize() {
        return 2;
    }

    @Override
    public void writeTo(final byte[] buffer, final int pos) {
        // High byte first: 410 is written as 01 9A.
        buffer[pos] = (byte) (statusCode >> 8);
        buffer[pos + 1] = (byte) statusCode;
    }
}
