/*
 * Every request with a body defaults to POST; body() supplies the bytes to send.
 */
package app.http;

/**
 * A request that sends a body: a POST.
 */
public interface HttpBodyRequest extends HttpRequest {

    byte[] body();

    @Override
    default Method method() {
        return Method.POST;
    }
}
