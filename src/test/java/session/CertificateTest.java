package session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import asn1.encoders.KeyPairCodec;
import crypto.rsa.RsaKeys;
import crypto.rsa.RsaSignatures;
import extension.Extension;
import handshake.HandshakeState;
import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import signature.SignatureAlgorithm;
import types.ObjectIdentifier;
import types.OctetString;

@RunWith(RobolectricTestRunner.class)
public class CertificateTest {

    /** The X.500 commonName attribute (CN). */
    private static final ObjectIdentifier COMMON_NAME = new ObjectIdentifier(2, 5, 4, 3);

    public static KeyPair rsaKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /** A self-signed certificate built with Session, RsaSignatures and the asn1 codecs. */
    public static X509Certificate selfSigned(KeyPair keys, String commonName) throws Exception {
        Session session = new Session(true, Version.V3, BigInteger.valueOf(0x5EED1234L),
                new OctetString("250101000000Z", false), new OctetString("20991231235959Z", true),
                HandshakeState.RSA, RsaKeys.encodeKey((RSAKey) keys.getPublic()), SignatureAlgorithm.SHA256_WITH_RSA);
        session.addSubjectAttributes(new Extension(COMMON_NAME, commonName));
        assertTrue(RsaSignatures.sign(session, keys.getPrivate()));
        byte[] der = new byte[KeyPairCodec.INSTANCE.computeLength(session)];
        assertEquals(der.length, KeyPairCodec.INSTANCE.encode(session, der, 0));
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    @Test
    public void selfSignedCertificateParsesAndVerifies() throws Exception {
        KeyPair keys = rsaKeys();
        X509Certificate certificate = selfSigned(keys, "Living room");

        certificate.verify(keys.getPublic());
        assertEquals(3, certificate.getVersion());
        assertEquals(BigInteger.valueOf(0x5EED1234L), certificate.getSerialNumber());
        assertEquals("CN=Living room", certificate.getSubjectX500Principal().getName());
        assertEquals(certificate.getSubjectX500Principal(), certificate.getIssuerX500Principal());
        assertEquals(keys.getPublic(), certificate.getPublicKey());
        assertEquals("SHA256withRSA", certificate.getSigAlgName());
        assertEquals(4102444799000L, certificate.getNotAfter().getTime());
    }
}
