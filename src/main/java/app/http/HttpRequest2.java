package app.http;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;

import sink.ByteSink;

/**
 * A POST to a URL whose body is written into {@link #getBody()}.
 */
public class HttpRequest2 implements HttpBodyRequest {
    private final String url;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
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

    public HttpRequest2(final String url) {
        this.url = url;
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
        return Collections.emptyList();
    }

    @Override
    public byte[] body() {
        return bytes.toByteArray();
    }
}
