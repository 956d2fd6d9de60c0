/*
 * Holds a response in one of two forms: an open body stream, turned into bytes on the first
 * buffer() call, or bytes given at construction. After buffering, the stream is null and every
 * later call reads the kept bytes.
 */
package app.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Status and body of an HTTP answer; the body is a stream until {@link #buffer()} reads it.
 */
public class HttpResponse {

    private final int statusCode;
    private InputStream stream;
    private byte[] body;

    /**
     * The status message is not kept: no caller reads it.
     */
    public HttpResponse(int statusCode, String message, InputStream stream) {
        this.statusCode = statusCode;
        this.stream = stream;
    }

    public HttpResponse(int statusCode, String message, byte[] body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    /**
     * Reads the whole body stream into memory and closes it.
     */
    public void buffer() throws IOException {
        if (stream != null) {
            try (InputStream in = stream) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                // Appends the body in chunks of up to 4096 bytes and stops at the first read that
                // returns 0 or -1.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                body = out.toByteArray();
            }
            // Cleared so a second buffer() call reads nothing and keeps the body.
            stream = null;
        }
    }

    /**
     * Headers are not kept: no caller reads them.
     */
    public void addHeader(String name, String value) {
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The body as UTF-8 text, buffering it first; null without a body or if reading it fails.
     */
    public String getBodyText() {
        try {
            buffer();
        } catch (IOException e) {
            return null;
        }
        // A body of 0 bytes gives the empty string, not null.
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }
}
