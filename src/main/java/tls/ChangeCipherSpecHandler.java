/*
 * Switches inbound processing to encrypted records once the peer's change cipher spec arrives: it
 * checks the one-byte body, builds two AES-SIV decryptors from the client write key and IV held in
 * the connection, and points the current state at the encrypted-record state.
 */
package tls;

import crypto.aead.AeadCipher;
import crypto.aes.AesSiv;
import pipeline.Completion;
import pipeline.DataCallback;

public class ChangeCipherSpecHandler implements DataCallback
{
    private final TlsConnection context;

    public ChangeCipherSpecHandler(TlsConnection context)
    {
        this.context = context;
    }

    @Override
    public void onData(Object arg, byte[] buf, int off, int len, Completion completion)
    {
        if (len != 1 || buf[off] != 1)
        {
            throw new IllegalArgumentException();
        }

        AeadCipher encryptionSuite = AesSiv.INSTANCE;

        // One counter object is shared by both decryptors, so handshake and application records
        // draw from one sequence.
        SequenceCounter sequence = new SequenceCounter();
        context.readState = new RecordDecryptor(context, encryptionSuite, context.clientWriteIv, context.clientWriteKey, sequence);
        context.appDataState = new RecordDecryptor(context, encryptionSuite, context.clientWriteIv, context.clientWriteKey, sequence);

        context.currentState = context.encryptedRecordState;
        completion.nextHandler = context.currentState;
        completion.position = 5;
    }
}
