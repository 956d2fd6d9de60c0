package app.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Accepts a host only if the platform default hostname verifier does.
 */
class SyncHostnameVerifier implements HostnameVerifier {

    final UrlConnectionClient client;

    SyncHostnameVerifier(final UrlConnectionClient client) {
        this.client = client;
    }

    @Override
    public boolean verify(final String s, final SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
