/*
 * Builds and queues a TLS 1.2 ClientHello record and parses the server's replies. sendClientHello
 * fills a 32-byte random, offers ten cipher suites, null compression and five extensions, wraps
 * the encoded message in a 5-byte record header and enqueues it with an Envelope carrying the
 * caller's argument. Incoming handshake messages reach handleMessage through the base class, which
 * has already read the 4-byte handshake header.
 */
package tls;

import app.hexdump.HexDump;
import java.util.EnumSet;
import queue.BufferedQueue;

class ClientHelloHandler extends HandshakeMessageHandler
{
    private final BufferedQueue sendQueue;

    public void sendClientHello(Object arg)
    {
        // Whole seconds overwrite bytes 0 to 3 big-endian after the random fill; for now =
        // 0x01020304 the random starts 01 02 03 04 and the other 28 bytes stay random.
        int now = (int) (System.currentTimeMillis() / 1000L);
        byte[] clientHelloRandom = new byte[32];

        TlsConnection.RANDOM.nextBytes(clientHelloRandom);

        clientHelloRandom[0] = (byte) (now >> 24);
        clientHelloRandom[1] = (byte) (now >> 16);
        clientHelloRandom[2] = (byte) (now >> 8);
        clientHelloRandom[3] = (byte) now;

        EnumSet<CipherSuite> cipherSuites = EnumSet.of(
                CipherSuite.TLS_RSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_RSA_WITH_AES_256_CBC_SHA,
                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384
        );

        ClientHello clientHello = new ClientHello(ProtocolVersion.TLS_1_2, clientHelloRandom, new byte[0], cipherSuites, EnumSet.of(CompressionMethod.NULL));

        clientHello.extensions.add(ExtendedMasterSecretExtension.INSTANCE);
        clientHello.extensions.add(new EllipticCurvesExtension(NamedGroup.SECP256R1, NamedGroup.SECP384R1, NamedGroup.X25519));
        clientHello.extensions.add(new EcPointFormatsExtension(ECPointFormat.UNCOMPRESSED));
        clientHello.extensions.add(new SignatureAlgorithmsExtension(new ConnectionKey(SignatureAlgorithm.RSA, HashAlgorithm.SHA256), new ConnectionKey(SignatureAlgorithm.ECDSA, HashAlgorithm.SHA256)));
        clientHello.extensions.add(CertificateStatusRequest.INSTANCE);

        int messageLength = clientHello.encodedLength();
        // Five more bytes hold the record header: type, two version bytes and a 16-bit length.
        int totalMessageLength = messageLength + 5;

        byte[] clientHelloMessage = new byte[totalMessageLength];
        int position = 0;

        clientHelloMessage[position++] = ContentType.HANDSHAKE.code;
        // The record header carries version 1.0 while the ClientHello body carries 1.2.
        clientHelloMessage[position++] = ProtocolVersion.TLS_1_0.major;
        clientHelloMessage[position++] = ProtocolVersion.TLS_1_0.minor;

        // Big-endian 16-bit length; a 300-byte message gives 0x01, 0x2C.
        clientHelloMessage[position++] = (byte) (messageLength >> 8);
        clientHelloMessage[position++] = (byte) messageLength;

        clientHello.encode(clientHelloMessage, position);

        HexDump.dump(clientHelloMessage);

        // Offset 9 skips the 5-byte record header and the 4-byte handshake header, so the length
        // is the body size alone.
        ClientHello.parse(clientHelloMessage, 9, clientHelloMessage.length - 9).setFlag("", true);

        // send client hello
        sendQueue.enqueue(new Envelope(arg), clientHelloMessage, 0, clientHelloMessage.length);
    }

    @Override
    public void handleMessage(Object arg, HandshakeType type, byte[] buf, int off, int len)
    {
        // Only ServerHello and Certificate are parsed; any other type falls through with no
        // action.
        switch (type)
        {
            case SERVER_HELLO:
                ServerHello.parse(buf, off, len);
                break;
            case CERTIFICATE:
                CertificateMessage.parse(buf, off, len);
                break;
        }
    }

    protected ClientHelloHandler(TlsConnection context, BufferedQueue sendQueue)
    {
        super(context);
        this.sendQueue = sendQueue;
    }
}
