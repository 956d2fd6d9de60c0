package app.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Same check as SyncHostnameVerifier: the platform default verifier decides each host.
 */
class TaskHostnameVerifier implements HostnameVerifier {

    final HttpTask task;

    TaskHostnameVerifier(final HttpTask task) {
        this.task = task;
    }

    @Override
    public boolean verify(final String s, final SSLSession sslSession) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
    }
}
