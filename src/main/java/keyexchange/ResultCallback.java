/*
 * Receives one of three outcomes of a credentials request: credentials, an error, or the server's
 * 410 refusal.
 */
package keyexchange;

import cast.credentials.DeviceCredentials;

/**
 * Outcome of {@link KeyExchangeClient#sendRequest}, called on the main thread.
 */
public interface ResultCallback {

    void onResult(DeviceCredentials credentials);

    void onError(Exception error);

    /**
     * The server no longer serves this app version (HTTP 410).
     */
    void onGone();
}
