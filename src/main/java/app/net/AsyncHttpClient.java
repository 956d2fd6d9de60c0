/*
 * Singleton non-blocking HttpClient. execute returns at once, wrapping the request and callback in
 * an AsyncDispatchRunnable that starts the HttpTask.
 */
package app.net;

import app.http.HttpCallback;
import app.http.HttpClient;
import app.http.HttpRequest;
import app.util.android.AndroidUtils;

public class AsyncHttpClient implements HttpClient {

    public static final HttpClient INSTANCE = new AsyncHttpClient();

    private AsyncHttpClient() {
    }

    @Override
    public void execute(final HttpRequest request, final HttpCallback callback) {
        AndroidUtils.runOnMainThread(new AsyncDispatchRunnable(this, request, callback));
    }
}
