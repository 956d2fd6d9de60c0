/*
 * Callback form of BlockingHttpClient: the outcome reaches an HttpCallback instead of a return
 * value.
 */
package app.http;

public interface HttpClient {

    void execute(HttpRequest request, HttpCallback callback);
}
