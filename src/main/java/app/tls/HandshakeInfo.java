/*
 * Immutable record passed to the upper handler's onAttach: the connection's attachment and the
 * encoded local and peer certificate chains.
 */
package app.tls;

import java.util.List;

public class HandshakeInfo {
    public final Object attachment;
    public final List localCertificates;
    public final List peerCertificates;

    public HandshakeInfo(Object attachment, List localCertificates, List peerCertificates) {
        this.attachment = attachment;
        this.localCertificates = localCertificates;
        this.peerCertificates = peerCertificates;
    }
}
