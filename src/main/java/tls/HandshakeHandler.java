/*
 * Moves outgoing plaintext handshake records from the connection buffer to the output sink, then
 * hands sending over to a RecordLayer. Each read copies one record through; once a record whose
 * Envelope asked for a change cipher spec has been read, later records go through the record
 * layer.
 */
package tls;

import crypto.aead.AeadCipher;
import crypto.aes.AesSiv;
import pipeline.ReadRequest;
import pipeline.ReadableListener;
import pipeline.Reader;

class HandshakeHandler implements Reader, ReadableListener
{
    private final TlsConnection context;
    private final ReadRequest buffer;
    private boolean changeCipherPending;

    public HandshakeHandler(TlsConnection context)
    {
        this.context = context;
        this.buffer = new ReadRequest();

        // From here on this object is told of every record enqueued on the connection buffer,
        // until read swaps in the record layer's listener.
        context.buffer.setReadableListener(this);
    }

    @Override
    public void onReadable(Object data, Reader reader, int len)
    {
        sendFlight((Envelope) data, reader, len);
    }

    public void sendFlight(Envelope envelope, Reader next, int len)
    {
        buffer.reader = next;
        context.outputSink.onReadable(envelope.payload, this, len);

        changeCipherPending = envelope.changeCipherSpec;
    }

    @Override
    public void read(byte[] buf, int off, int len, ReadRequest out)
    {
        buffer.reader.read(buf, off, len, buffer);

        out.offset = buffer.offset;
        out.length = buffer.length;

        // The flagged change cipher spec record has just been copied unencrypted; only records
        // after it go through the RecordLayer keyed with the server write key and IV.
        if (changeCipherPending)
        {
            AeadCipher encryptionSuite = AesSiv.INSTANCE;

            RecordLayer recordLayer = new RecordLayer(context, encryptionSuite, context.serverWriteIv, context.serverWriteKey, buffer, new ReadRequest());
            context.buffer.setReadableListener(recordLayer.handshakeSender);

            context.handshakeDone = true;
            if (context.callback != null)
            {
                context.callback.onHandshake(null, context.appDataState, recordLayer.appDataSender);
            }
            recordLayer.selectNext(out);
        }
        else
        {
            out.nextLength = buffer.nextLength;
            out.reader = this;

            // A further queued record brings its own Envelope, whose flag decides whether that
            // record is the switch point.
            if (buffer.nextLength > 0)
            {
                out.source = ((Envelope) buffer.source).payload;
                changeCipherPending = ((Envelope) buffer.source).changeCipherSpec;
            }
        }
    }
}
