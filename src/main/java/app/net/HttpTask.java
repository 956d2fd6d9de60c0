/*
 * Performs one HTTP exchange with HttpURLConnection as an AsyncTask and reports the outcome to an
 * HttpCallback. The connection work runs in fetch, called from doInBackground on a background
 * thread, and deliver runs from onPostExecute on the main thread. The two share the failure field:
 * fetch returns null and records the exception, and deliver treats a null response as failure.
 */
package app.net;

import android.os.AsyncTask;

import app.http.HttpBodyRequest;
import app.http.HttpCallback;
import app.http.HttpRequest;
import app.http.HttpResponse;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

class HttpTask extends AsyncTask<Void, Void, HttpResponse> {

    private final HttpRequest request;
    private final HttpCallback callback;
    final AsyncDispatchRunnable outer;
    private Exception failure = null;

    HttpTask(AsyncDispatchRunnable outer, HttpRequest request, HttpCallback callback) {
        this.outer = outer;
        this.request = request;
        this.callback = callback;
    }

    @Override
    protected HttpResponse doInBackground(final Void... empty) {
        return fetch(empty);
    }

    @Override
    protected void onPostExecute(final HttpResponse response) {
        deliver(response);
    }

    protected HttpResponse fetch(final Void... voids) {
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();

            // The method is set before any header or body because HttpURLConnection rejects
            // setRequestMethod once connected.
            connection.setRequestMethod(request.method().value());
            // Only HTTPS connections get a verifier, and TaskHostnameVerifier defers to the
            // platform default check.
            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setHostnameVerifier(new TaskHostnameVerifier(this));
            }

            for (final Iterator iterator = request.headers().iterator(); iterator.hasNext(); ) {
                final Map.Entry header = (Map.Entry) iterator.next();
                connection.addRequestProperty((String) header.getKey(), (String) header.getValue());
            }

            if (request instanceof HttpBodyRequest) {
                // setDoOutput must come before getOutputStream, which otherwise throws. Only an
                // HttpBodyRequest sends a body.
                connection.setDoOutput(true);

                OutputStream output = null;
                try {
                    // noinspection all
                    output = connection.getOutputStream();
                    // noinspection all
                    output.write(((HttpBodyRequest) request).body());
                } finally {
                    // The stream is closed even when write throws, and that exception then reaches
                    // the outer catch.
                    if (output != null) {
                        output.close();
                    }
                }
            }

            // getResponseCode sends the request if it is not yet sent and reads the status line.
            final int code = connection.getResponseCode();
            final String message = connection.getResponseMessage();

            HttpResponse response;
            try {
                final InputStream stream = connection.getInputStream();

                response = new HttpResponse(code, message, stream);

                response.buffer();
            } catch (final FileNotFoundException ex) {
                // error statuses have no readable body stream
                response = new HttpResponse(code, message, (byte[]) null);
            }

            // Only the first value of each header name is copied. Entries with null or empty value
            // lists are skipped.
            for (final Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                    response.addHeader(entry.getKey(), entry.getValue().get(0));
                }
            }

            return response;
        } catch (final Exception ex) {
            // Any exception other than the FileNotFoundException handled above, from the URL,
            // connecting, writing or reading, is kept here, and fetch returns null.
            failure = ex;
        }

        return null;
    }

    /**
     * Runs after fetch, and exactly one callback method is called per task.
     */
    protected void deliver(final HttpResponse response) {
        if (response == null) {
            callback.onFailure(failure);
        } else {
            callback.onSuccess(response);
        }
    }
}
