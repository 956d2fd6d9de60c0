/*
 * Receives either the response or the failure of one HttpClient request.
 */
package app.http;

/**
 * Outcome of an asynchronous request, called on the main thread.
 */
public interface HttpCallback {

    void onSuccess(HttpResponse response);

    void onFailure(Exception error);
}
