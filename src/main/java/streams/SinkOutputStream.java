package streams;

import java.io.OutputStream;

import sink.ByteSink;

/**
 * An output stream that hands each byte to a {@link ByteSink}.
 */
public class SinkOutputStream extends OutputStream {
    private final ByteSink sink;

    public SinkOutputStream(final ByteSink sink) {
        this.sink = sink;
    }

    @Override
    public void write(final int b) {
        sink.write((byte) b);
    }

    @Override
    public void write(final byte[] b, final int off, final int len) {
        sink.write(b, off, len);
    }
}
