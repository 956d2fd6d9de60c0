/*
 * Expects checkServerTrusted to throw CertificateException for a chain made of only one
 * self-signed RSA certificate.
 */
package app.tls;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import org.junit.Test;
import session.CertificateTest;

public class TrustAllManagerTest {
    @Test(expected = CertificateException.class)
    public void aServerWithAnUntrustedCertificateIsRefused() throws Exception {
        X509Certificate certificate = CertificateTest.selfSigned(CertificateTest.rsaKeys(), "Living room");
        new TrustAllManager().checkServerTrusted(new X509Certificate[] { certificate }, "RSA");
    }
}
