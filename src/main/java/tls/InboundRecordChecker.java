/*
 * Reads the 5-byte header of a plaintext record (type, version, 16-bit length) and picks the
 * handler for its body, which receives exactly messageLength bytes. Change cipher spec bodies must
 * be 1 byte, alerts 2 bytes and handshake bodies 1 to 16383 bytes.
 */
package tls;

import pipeline.Completion;
import pipeline.DataCallback;

public class InboundRecordChecker implements DataCallback
{
    private final TlsConnection context;

    public InboundRecordChecker(TlsConnection context)
    {
        this.context = context;
    }

    @Override
    public void onData(Object arg, byte[] buf, int off, int len, Completion completion)
    {
        int position = off;

        ContentType type = ContentType.fromCode(buf[position++]);
        ProtocolVersion protocolVersion = ProtocolVersion.fromBytes(buf, position);

        position += 2;

        int messageLength = (buf[position++] & 0xff) << 8;
        messageLength += (buf[position++] & 0xff);

        // Type and version are checked only after the length bytes are read; a null from either
        // lookup rejects the record.
        if ((type == null) || (protocolVersion == null))
        {
            throw new IllegalArgumentException();
        }

        switch (type)
        {
            case CHANGE_CIPHER_SPEC:
                if (messageLength != 1)
                {
                    throw new IllegalArgumentException();
                }
                completion.nextHandler = context.changeCipherSpecState;
                completion.position = messageLength;

                break;
            case HANDSHAKE:
                if ((messageLength == 0) || (messageLength > 16383))
                {
                    throw new IllegalArgumentException();
                }

                // The client-side handshaker is used when present, otherwise the server-side one.
                completion.nextHandler = (context.clientHandshaker == null ? context.serverHandshaker : context.clientHandshaker);
                completion.position = messageLength;

                break;
            case ALERT:
                if (messageLength != 2)
                {
                    throw new IllegalArgumentException();
                }

                completion.nextHandler = context.alertState;
                completion.position = messageLength;
                break;
            case APPLICATION_DATA:
                // Here application data is always refused, with IllegalStateException rather than
                // the format error thrown elsewhere.
                throw new IllegalStateException();
            default:
                throw new IllegalArgumentException();
        }
    }
}
