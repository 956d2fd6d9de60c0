package primitives;

import codec.Encoder;
import sink.ByteSink;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Integer as 4 bytes, big-endian.
 */
public final class IntEncoder implements Encoder {

    public static final IntEncoder INSTANCE = new IntEncoder();

    private IntEncoder() {
    }

    @Override
    public void encode(Object value, ByteSink dest) {
        write(((Integer) value).intValue(), dest);
    }

    @Override
    public void write(Object value, OutputStream dest) throws IOException {
        write(((Integer) value).intValue(), dest);
    }

    public void write(int value, ByteSink dest) {
        dest.write(bytes(value), 0, 4);
    }

    public void write(int value, OutputStream dest) throws IOException {
        dest.write(bytes(value));
    }

    static byte[] bytes(int value) {
        return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
    }
}
