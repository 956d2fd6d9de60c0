/*
 * Bundles the receiver's uuid, private key and certificate chain in final fields; the chain array
 * is stored as passed, not copied.
 */
package cast.credentials;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * The receiver identity from the credentials exchange: the uuid advertised over mDNS, and the RSA key and certificate
 * chain of the cast server's TLS.
 */
public final class DeviceCredentials {

    public final String uuid;
    public final PrivateKey privateKey;
    public final X509Certificate[] certificateChain;

    public DeviceCredentials(String uuid, PrivateKey privateKey, X509Certificate[] certificateChain) {
        this.uuid = uuid;
        this.privateKey = privateKey;
        this.certificateChain = certificateChain;
    }
}
