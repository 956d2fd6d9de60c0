/*
 * Synchronous form of HttpClient: execute returns the response to the calling thread.
 */
package app.http;

public interface BlockingHttpClient {

    HttpResponse execute(HttpRequest request);
}
