/*
 * Deferred starter that, when run, creates a fresh HttpTask for one request and callback and
 * executes it. AsyncHttpClient hands it to AndroidUtils.runOnMainThread.
 */
package app.net;

import app.http.HttpCallback;
import app.http.HttpRequest;

@SuppressWarnings("unchecked")
class AsyncDispatchRunnable implements Runnable {

    final AsyncHttpClient client;
    private final HttpRequest request;
    private final HttpCallback callback;

    AsyncDispatchRunnable(
            final AsyncHttpClient client,
            final HttpRequest request,
            final HttpCallback callback) {
        this.client = client;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A new task is built on each run because an AsyncTask instance can be executed only once.
        new HttpTask(this, request, callback).execute(new Void[0]);
    }
}
