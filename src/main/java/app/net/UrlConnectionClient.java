/*
 * Singleton blocking HTTP client: execute performs the whole exchange with HttpURLConnection on
 * the calling thread and returns the response. It follows the same steps as HttpTask's fetch:
 * method, HTTPS hostname verifier, headers and optional body, then an HttpResponse built from
 * status, message and body stream, with headers copied. Unlike HttpTask, it does not call buffer
 * or catch FileNotFoundException, and it passes failures to Exceptions.sneakyThrow instead of a
 * callback.
 */
package app.net;

import app.errors.Exceptions;
import app.http.BlockingHttpClient;
import app.http.HttpBodyRequest;
import app.http.HttpRequest;
import app.http.HttpResponse;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class UrlConnectionClient implements BlockingHttpClient {
    public static final BlockingHttpClient INSTANCE = new UrlConnectionClient();

    private UrlConnectionClient() {
    }

    @Override
    public HttpResponse execute(final HttpRequest request) {
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();

            // This must precede headers and body, since the method cannot be changed once
            // connected.
            connection.setRequestMethod(request.method().value());
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setHostnameVerifier(new SyncHostnameVerifier(this));
            }

            for (final Iterator iterator = request.headers().iterator(); iterator.hasNext(); ) {
                final Map.Entry header = (Map.Entry) iterator.next();
                connection.addRequestProperty((String) header.getKey(), (String) header.getValue());
            }

            if (request instanceof HttpBodyRequest) {
                connection.setDoOutput(true);

                OutputStream output = null;
                try {
                    // noinspection all
                    output = connection.getOutputStream();
                    // noinspection all
                    output.write(((HttpBodyRequest) request).body());
                } finally {
                    if (output != null) {
                        output.close();
                    }
                }
            }

            // The live input stream goes into the response unbuffered. If getInputStream throws,
            // the exception goes to the catch below.
            final HttpResponse response = new HttpResponse(connection.getResponseCode(),
                    connection.getResponseMessage(), connection.getInputStream());

            // Only the first value of each header name is kept, and empty or null value lists are
            // skipped.
            for (final Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                    response.addHeader(entry.getKey(), entry.getValue().get(0));
                }
            }

            return response;
        } catch (final Exception ex) {
            // Every exception reaches sneakyThrow; null is returned only if that call returns
            // normally.
            Exceptions.sneakyThrow(ex);
            return null;
        }
    }
}
