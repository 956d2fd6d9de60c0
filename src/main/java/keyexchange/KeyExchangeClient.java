package keyexchange;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.AbstractMap;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import api.StatusCodeException;
import app.http.HttpBodyRequest;
import app.http.HttpCallback;
import app.http.HttpClient;
import app.http.HttpResponse;
import cast.credentials.DeviceCredentials;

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
     * Posts the exchange to {@code baseUrl}; the callback runs on the client's callback thread: onResult for a 2xx
     * answer, onGone for 410, onError otherwise.
     */
    public static void sendRequest(int version, String baseUrl, HttpClient client, String clientKey, String clientSecret, ResultCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("version", version);
            body.put("key", clientKey);
            body.put("secret", clientSecret);
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        client.execute(new ExchangeRequest(baseUrl, body.toString().getBytes(StandardCharsets.UTF_8)), new ExchangeCallback(callback));
    }

    /**
     * Reads {"uuid": …, "key": base64 PKCS#8 RSA key, "chain": [base64 DER certificates]}.
     */
    static DeviceCredentials parse(String text) throws Exception {
        JSONObject json = new JSONObject(text);
        Base64.Decoder base64 = Base64.getDecoder();
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(base64.decode(json.getString("key"))));
        JSONArray chain = json.getJSONArray("chain");
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        X509Certificate[] certificates = new X509Certificate[chain.length()];
        for (int i = 0; i < certificates.length; i++) {
            certificates[i] = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(base64.decode(chain.getString(i))));
        }
        return new DeviceCredentials(json.getString("uuid"), key, certificates);
    }

    private static final class ExchangeRequest implements HttpBodyRequest {
        private final String url;
        private final byte[] body;

        ExchangeRequest(String url, byte[] body) {
            this.url = url;
            this.body = body;
        }

        @Override
        public String url() {
            return url;
        }

        @Override
        public Iterable<Map.Entry<String, String>> headers() {
            return Collections.singletonList(new AbstractMap.SimpleEntry<>("Content-Type", "application/json"));
        }

        @Override
        public byte[] body() {
            return body;
        }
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
                DeviceCredentials credentials;
                try {
                    credentials = parse(response.getBodyText());
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                callback.onResult(credentials);
            }
        }

        @Override
        public void onFailure(Exception error) {
            callback.onError(error);
        }
    }
}
