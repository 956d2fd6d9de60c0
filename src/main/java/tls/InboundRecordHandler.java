/*
 * Reads the 5-byte header of a record once encryption is on and routes its body through a
 * decryptor. Change cipher spec, alert and handshake records go to readState, whose
 * packet.nextHandler is set to the handler meant for the plaintext; application data goes to
 * appDataState. Before routing, bytes 8 to 10 of the chosen decryptor's additional data take the
 * header's type and version.
 */
package tls;

import pipeline.Completion;
import pipeline.DataCallback;

public class InboundRecordHandler implements DataCallback
{
    private final TlsConnection context;

    public InboundRecordHandler(TlsConnection context)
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

        if ((type == null) || (protocolVersion == null))
        {
            throw new IllegalArgumentException();
        }

        completion.byteCount = 5;

        switch (type)
        {
            case CHANGE_CIPHER_SPEC:
                // The ciphertext length must be the decryptor's overhead plus the one plaintext
                // byte of a change cipher spec; an alert likewise needs overhead plus 2.
                if (messageLength != context.readState.overhead + 1)
                {
                    throw new IllegalArgumentException();
                }
                // Bytes 8 to 10 hold type, version major and minor, the same layout the outgoing
                // writer fills for its own additional data.
                context.readState.additionalData[8] = buf[off]; // type
                context.readState.additionalData[9] = buf[(off + 1)];
                context.readState.additionalData[10] = buf[(off + 2)];

                // readState serves three record types, so its packet.nextHandler is reassigned for
                // every record to the matching handler.
                context.readState.packet.nextHandler = context.changeCipherSpecState;
                completion.nextHandler = context.readState;
                completion.position = messageLength;

                break;
            case HANDSHAKE:
                // The handshake length is only bounded, 1 to 16383 bytes of ciphertext with
                // overhead included, not tied to the overhead.
                if ((messageLength == 0) || (messageLength > 16383))
                {
                    throw new IllegalArgumentException();
                }

                context.readState.additionalData[8] = buf[off];
                context.readState.additionalData[9] = buf[(off + 1)];
                context.readState.additionalData[10] = buf[(off + 2)];

                context.readState.packet.nextHandler = (context.clientHandshaker == null ? context.serverHandshaker : context.clientHandshaker);
                completion.nextHandler = context.readState;
                completion.position = messageLength;

                break;
            case ALERT:
                if (messageLength != context.readState.overhead + 2)
                {
                    throw new IllegalArgumentException();
                }

                context.readState.additionalData[8] = buf[off]; // type
                context.readState.additionalData[9] = buf[(off + 1)];
                context.readState.additionalData[10] = buf[(off + 2)];

                context.readState.packet.nextHandler = context.alertState;
                completion.nextHandler = context.readState;
                completion.position = messageLength;

                break;
            case APPLICATION_DATA:
                // Zero-length application data records are accepted; only lengths above 16383 are
                // rejected.
                if (messageLength > 16383)
                {
                    throw new IllegalArgumentException();
                }

                context.appDataState.additionalData[8] = buf[off]; // type
                context.appDataState.additionalData[9] = buf[(off + 1)];
                context.appDataState.additionalData[10] = buf[(off + 2)];

                // Application data uses its own decryptor and sets no packet.nextHandler here.
                completion.nextHandler = context.appDataState;
                completion.position = messageLength;
                break;
            default:
                throw new IllegalArgumentException();
        }
    }
}
