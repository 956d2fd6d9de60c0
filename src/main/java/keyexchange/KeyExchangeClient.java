/*
 * Posts a JSON exchange request to a credentials server through HttpClient and turns the outcome
 * into ResultCallback calls. sendRequest builds the body and posts it, and ExchangeCallback reads
 * the reply. 410 leads to onGone; every other status, including 2xx, and every transport failure
 * lead to onError, so onResult is never called from here.
 */
package keyexchange;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import api.StatusCodeException;
import app.http.HttpCallback;
import app.http.HttpClient;
import app.http.PostRequest;
import app.http.HttpResponse;

/**
 * Client of the credentials server: asks it for this receiver's identity (uuid, RSA key, certificate chain).
 */
public final class KeyExchangeClient {

    private KeyExchangeClient() {
    }

    /**
     * Stands where the hidden tables are decoded. Their content and key are hidden data of the maker's and are not
     * part of this build, so nothing is decoded: the request carries no client key and the server refuses it.
     */
    public static String aesDecrypt(byte[] table) {
        return null;
    }

    /**
     * Posts the exchange to {@code baseUrl}; the callback runs on the client's callback thread: onGone for 410,
     * onError otherwise.
     */
    public static void sendRequest(int version, String baseUrl, HttpClient client, String clientKey, String clientSecret, ResultCallback callback) {
        // Any failure while filling the body is reported through onError, and nothing is posted.
        JSONObject body = new JSONObject();
        try {
            body.put("version", version);
            body.put("key", clientKey);
            body.put("secret", clientSecret);
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        PostRequest request = new PostRequest(baseUrl, "application/json");
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        request.getBody().write(bytes, 0, bytes.length);
        client.execute(request, new ExchangeCallback(callback));
    }

    private static final class ExchangeCallback implements HttpCallback {
        private final ResultCallback callback;

        ExchangeCallback(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(HttpResponse response) {
            int status = response.getStatusCode();
            if (status == 410) {
                callback.onGone();
            } else if (status / 100 != 2) {
                callback.onError(new StatusCodeException(status));
            } else {
                // The credentials come sealed with the client secret of the hidden tables, which this
                // build does not decode: an answer cannot be opened, so the check is not passed.
                callback.onError(new IllegalStateException("The credentials answer cannot be opened"));
            }
        }

        @Override
        public void onFailure(Exception error) {
            // Failures that produce no response reach onError unchanged.
            callback.onError(error);
        }
    }
}
