/*
 * Builds a POST body by writing through a ByteSink into an in-memory buffer. The request is then
 * read through url, headers and body like any HttpBodyRequest, with the method taken from that
 * interface's default.
 */
package app.http;

import java.io.ByteArrayOutputStream;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;

import sink.ByteSink;

/**
 * A POST to a URL whose body is written into {@link #getBody()}; with a content type, that is its only header.
 */
public class PostRequest implements HttpBodyRequest {
    private final String url;
    private final String contentType;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    /**
     * Every write lands in bytes, so data written after a body() call shows up in the next one.
     */
    private final ByteSink body = new ByteSink() {
        @Override
        public void write(final byte b) {
            bytes.write(b);
        }

        @Override
        public void write(final byte[] src, final int off, final int len) {
            bytes.write(src, off, len);
        }
    };

    public PostRequest(final String url) {
        this(url, null);
    }

    public PostRequest(final String url, final String contentType) {
        this.url = url;
        this.contentType = contentType;
    }

    public ByteSink getBody() {
        return body;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public Iterable<Map.Entry<String, String>> headers() {
        if (contentType == null) {
            return Collections.emptyList();
        }
        // One entry named "Content-Type", holding the value given to the constructor.
        return Collections.singletonList(new AbstractMap.SimpleEntry<>("Content-Type", contentType));
    }

    @Override
    public byte[] body() {
        // Returns a new copy on each call, holding all bytes written so far.
        return bytes.toByteArray();
    }
}
