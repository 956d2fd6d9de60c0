/*
 * Checked exception that carries the unexpected status; for 404 the message reads "HTTP status
 * 404".
 */
package api;

/**
 * A server answered with an unexpected HTTP status.
 */
public class StatusCodeException extends Exception {

    public final int statusCode;

    public StatusCodeException(int statusCode) {
        super("HTTP status " + statusCode);
        this.statusCode = statusCode;
    }
}
