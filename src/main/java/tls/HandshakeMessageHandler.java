/*
 * Reads the 4-byte handshake header of a record body, passes the message body to the subclass's
 * handleMessage, then sends the next 5-byte record header back to the connection's current state.
 */
package tls;

import pipeline.Completion;
import pipeline.DataCallback;

abstract class HandshakeMessageHandler implements DataCallback
{
    protected final TlsConnection context;

    public HandshakeMessageHandler(TlsConnection context)
    {
        this.context = context;
    }

    @Override
    public void onData(Object arg, byte[] buf, int off, int len, Completion completion)
    {
        int position = off;

        HandshakeType type = HandshakeType.fromCode(buf[position++]);
        if (type == null)
        {
            throw new IllegalArgumentException();
        }

        // 24-bit big-endian length: bytes 00 01 02 give 258, and len must hold those bytes plus
        // the 4 header bytes.
        int length = (buf[position++] & 0xff) << 16;
        length += (buf[position++] & 0xff) << 8;
        length += buf[position++] & 0xff;

        if (len < length + 4)
        {
            throw new ArrayIndexOutOfBoundsException();
        }

        handleMessage(arg, type, buf, position, length);

        completion.nextHandler = context.currentState;
        completion.position = 5;
    }

    public abstract void handleMessage(Object arg, HandshakeType type, byte[] buf, int off, int len);
}
