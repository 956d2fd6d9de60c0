package primitives;

import codec.Encoder;
import sink.ByteSink;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * String as its UTF-8 length (an IntEncoder integer, -1 for null) followed by its UTF-8 bytes.
 */
public final class StringEncoder implements Encoder {

    public static final StringEncoder INSTANCE = new StringEncoder();

    private StringEncoder() {
    }

    @Override
    public void encode(Object value, ByteSink dest) {
        write((String) value, dest);
    }

    @Override
    public void write(Object value, OutputStream dest) throws IOException {
        write((String) value, dest);
    }

    public void write(String value, ByteSink dest) {
        byte[] b = bytes(value);
        dest.write(b, 0, b.length);
    }

    public void write(String value, OutputStream dest) throws IOException {
        dest.write(bytes(value));
    }

    private static byte[] bytes(String value) {
        if (value == null)
            return IntEncoder.bytes(-1);
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        byte[] b = new byte[4 + utf8.length];
        System.arraycopy(IntEncoder.bytes(utf8.length), 0, b, 0, 4);
        System.arraycopy(utf8, 0, b, 4, utf8.length);
        return b;
    }
}
