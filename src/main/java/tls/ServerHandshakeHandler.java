/*
 * Runs the server side of an RSA key-exchange handshake over the messages the base class extracts.
 * A ClientHello is answered at once with ServerHello, Certificate and ServerHelloDone records, and
 * each handled message, sent or received, is also fed to a KeyMaterial object. ClientKeyExchange
 * decrypts the premaster secret, has KeyMaterial derive the keys and stores them in the shared
 * connection. The client's Finished is checked against KeyMaterial, then a change cipher spec and
 * the server's Finished are queued.
 */
package tls;

import app.digest.jca.Sha256Digest;
import app.mac.impl.DefaultHmacPrf;
import crypto.aes.AesSiv;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import queue.BufferedQueue;

class ServerHandshakeHandler extends HandshakeMessageHandler
{
    private final BufferedQueue sendQueue;
    private final CertificateMessage certificateMessage;
    private final BigInteger privateExponent;
    private final BigInteger modulus;

    /**
     * Null until a ClientHello is handled; every later branch needs it.
     */
    private KeyMaterial keyMaterial;

    public ServerHandshakeHandler(TlsConnection context, BufferedQueue sendQueue, CertificateMessage certificateMessage, BigInteger privateExponent, BigInteger modulus)
    {
        super(context);
        this.sendQueue = sendQueue;
        this.certificateMessage = certificateMessage;
        this.privateExponent = privateExponent;
        this.modulus = modulus;
        keyMaterial = null;
    }

    /**
     * Checks the raw RSA result as a PKCS #1 v1.5 block: byte 0 zero, byte 1 two, nonzero padding
     * from byte 2, a zero separator at k - 49 and a known version in the last 48 bytes. On any
     * failure it returns 48 random bytes, drawn before the checks, instead of an error.
     */
    private byte[] decodePremasterSecret(byte[] result)
    {
        byte[] premasterSecret = new byte[48];
        TlsConnection.RANDOM.nextBytes(premasterSecret);

        int k = (modulus.bitLength() + 7) / 8;
        // k < 59 leaves no room for the 11-byte minimum of header and padding plus the 48-byte
        // secret.
        if (k < 59)
        {
            return premasterSecret;
        }

        byte[] block = new byte[k];
        int n = Math.min(result.length, k);
        // toByteArray drops leading zeros and may add a sign byte, so the last n bytes are
        // right-aligned: a 255-byte result lands at offset 1 leaving block[0] zero.
        System.arraycopy(result, result.length - n, block, k - n, n);

        // For a 2048-bit modulus k is 256: bytes 2 to 206 are padding, byte 207 the separator and
        // bytes 208 to 255 the secret.
        int bad = (block[0] & 0xff) | ((block[1] & 0xff) ^ 2) | (block[k - 49] & 0xff);
        for (int i = 2; i < k - 49; ++i)
        {
            // (b - 1) >> 31 is all ones only for b == 0, so a zero padding byte sets bad without a
            // branch.
            bad |= (((block[i] & 0xff) - 1) >> 31) & 1;
        }
        boolean versionKnown = ProtocolVersion.fromBytes(block, k - 48) != null;

        // The non-short-circuit & evaluates both conditions every time.
        if ((bad == 0) & versionKnown)
        {
            System.arraycopy(block, k - 48, premasterSecret, 0, 48);
        }
        return premasterSecret;
    }

    @Override
    public void handleMessage(Object arg, HandshakeType type, byte[] buf, int off, int len)
    {
        switch (type)
        {
            case CLIENT_HELLO:
                ClientHello clientHello = ClientHello.parse(buf, off, len);

                // send server hello
                byte[] serverHelloRandom = new byte[32];

                TlsConnection.RANDOM.nextBytes(serverHelloRandom);

                // Suite and compression are fixed; of the parsed ClientHello only its random is
                // used.
                ServerHello serverHello = new ServerHello(ProtocolVersion.TLS_1_2, serverHelloRandom, new byte[0], CipherSuite.TLS_RSA_WITH_AES_128_GCM_SHA256, CompressionMethod.NULL);

                try
                {
                    // off - 4 and len + 4 take back the 4-byte handshake header the base class
                    // skipped; later updates likewise pass handshake header and body but never the
                    // record header.
                    keyMaterial = new KeyMaterial(new Sha256Digest(), DefaultHmacPrf.INSTANCE, AesSiv.INSTANCE, clientHello.random, serverHelloRandom, buf, off - 4, len + 4);
                }
                catch (NoSuchAlgorithmException e)
                {
                    e.printStackTrace();
                    throw new IllegalArgumentException();
                }

                int serverHelloMessageLength = serverHello.encodedLength();

                byte[] serverHelloMessage = new byte[serverHelloMessageLength + 5];

                int position = 0;

                serverHelloMessage[position++] = ContentType.HANDSHAKE.code;

                serverHelloMessage[position++] = ProtocolVersion.TLS_1_2.major;
                serverHelloMessage[position++] = ProtocolVersion.TLS_1_2.minor;

                serverHelloMessage[position++] = (byte) (serverHelloMessageLength >> 8);
                serverHelloMessage[position++] = (byte) serverHelloMessageLength;

                serverHello.encode(serverHelloMessage, position);

                sendQueue.enqueue(new Envelope(arg), serverHelloMessage, 0, serverHelloMessage.length);

                // Offset 5 skips the record header, so the handshake header and body are what is
                // added.
                keyMaterial.update(serverHelloMessage, 5, serverHelloMessageLength);

                ServerHello.parse(serverHelloMessage, 9, serverHelloMessageLength - 4).setFlag("", true);

                // send server certificate

                int certificateLength = certificateMessage.getLength();
                byte[] certificateMessageBytes = new byte[certificateLength + 5];

                position = 0;

                certificateMessageBytes[position++] = ContentType.HANDSHAKE.code;

                certificateMessageBytes[position++] = ProtocolVersion.TLS_1_2.major;
                certificateMessageBytes[position++] = ProtocolVersion.TLS_1_2.minor;

                certificateMessageBytes[position++] = (byte) (certificateLength >> 8);
                certificateMessageBytes[position++] = (byte) certificateLength;

                certificateMessage.encode(certificateMessageBytes, position);

                sendQueue.enqueue(new Envelope(arg), certificateMessageBytes, 0, certificateMessageBytes.length);

                keyMaterial.update(certificateMessageBytes, 5, certificateLength);

                CertificateMessage.parse(certificateMessageBytes, 9, certificateLength - 4).check("", true);

                // finish

                byte[] serverHelloDoneMessageBytes = { ContentType.HANDSHAKE.code, ProtocolVersion.TLS_1_2.major, ProtocolVersion.TLS_1_2.minor, 0, 4, HandshakeType.SERVER_HELLO_DONE.code, 0, 0, 0 };

                // The ServerHelloDone record is 9 bytes: record length 4, the type code and a zero
                // 24-bit length for an empty body.
                sendQueue.enqueue(new Envelope(arg), serverHelloDoneMessageBytes, 0, serverHelloDoneMessageBytes.length);

                keyMaterial.update(serverHelloDoneMessageBytes, 5, 4);

                break;
            case CERTIFICATE:
                // collect certificate

                keyMaterial.update(buf, off - 4, len + 4);

                CertificateMessage.parse(buf, off, len);

                break;
            case CERTIFICATE_VERIFY:
                keyMaterial.update(buf, off - 4, len + 4);

                break;
            case CLIENT_KEY_EXCHANGE:
                keyMaterial.update(buf, off - 4, len + 4);

                // Blob.parse takes the encrypted premaster bytes from the body; the 1 makes
                // BigInteger read them as unsigned.
                byte[] encryptedBytes = Blob.parse(buf, off, len).bytes;

                // RSA-decrypt the premaster secret; a block without PKCS#1 padding or a known version is replaced by random bytes
                BigInteger encryptedPremasterSecret = new BigInteger(1, encryptedBytes);

                byte[] result = encryptedPremasterSecret.modPow(privateExponent, this.modulus).toByteArray();

                keyMaterial.deriveKeys(decodePremasterSecret(result));

                // ChangeCipherSpecHandler later reads the client values from the connection, and
                // HandshakeHandler the server values.
                context.clientWriteIv = keyMaterial.clientWriteIv;
                context.clientWriteKey = keyMaterial.clientWriteKey;
                context.serverWriteIv = keyMaterial.serverWriteIv;
                context.serverWriteKey = keyMaterial.serverWriteKey;

                break;
            case FINISHED:
                // The client's verify data must be exactly 12 bytes and match byte for byte; a
                // mismatch throws before anything is sent.
                if (len != 12)
                {
                    throw new IllegalArgumentException();
                }

                byte[] expected = keyMaterial.clientFinished();

                for (int i = 0; i < 12; ++i)
                {
                    if (buf[(off + i)] != expected[i])
                    {
                        throw new IllegalArgumentException();
                    }
                }

                // Updating after clientFinished() and before serverFinished() keeps the client's
                // own Finished out of its expected value and inside the server's.
                keyMaterial.update(buf, off - 4, len + 4);

                byte[] changeCipherSpecProtocolMessage = { ContentType.CHANGE_CIPHER_SPEC.code, ProtocolVersion.TLS_1_2.major, ProtocolVersion.TLS_1_2.minor, 0, 1, 1 };
                // The true flag marks this record as the switch point, so the Finished queued next
                // goes out through the record layer.
                sendQueue.enqueue(new Envelope(arg, true), changeCipherSpecProtocolMessage, 0, changeCipherSpecProtocolMessage.length);

                // 21 bytes: a 5-byte record header with length 16, a 4-byte handshake header with
                // length 12, and 12 bytes of verify data.
                byte[] finishedProtocolMessage = new byte[21];

                finishedProtocolMessage[0] = ContentType.HANDSHAKE.code;
                finishedProtocolMessage[1] = ProtocolVersion.TLS_1_2.major;
                finishedProtocolMessage[2] = ProtocolVersion.TLS_1_2.minor;
                finishedProtocolMessage[3] = 0;
                finishedProtocolMessage[4] = 16;
                finishedProtocolMessage[5] = HandshakeType.FINISHED.code;
                finishedProtocolMessage[6] = 0;
                finishedProtocolMessage[7] = 0;
                finishedProtocolMessage[8] = 12;

                byte[] finishedHash = keyMaterial.serverFinished();

                System.arraycopy(finishedHash, 0, finishedProtocolMessage, 9, 12);

                sendQueue.enqueue(new Envelope(arg), finishedProtocolMessage, 0, finishedProtocolMessage.length);

                break;
        }
    }
}
