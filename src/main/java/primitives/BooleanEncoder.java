package primitives;

import codec.Encoder;
import sink.ByteSink;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Boolean as one byte, 1 or 0.
 */
public final class BooleanEncoder implements Encoder {

    public static final BooleanEncoder INSTANCE = new BooleanEncoder();

    private BooleanEncoder() {
    }

    @Override
    public void encode(Object value, ByteSink dest) {
        write(((Boolean) value).booleanValue(), dest);
    }

    @Override
    public void write(Object value, OutputStream dest) throws IOException {
        write(((Boolean) value).booleanValue(), dest);
    }

    public void write(boolean value, ByteSink dest) {
        dest.write((byte) (value ? 1 : 0));
    }

    public void write(boolean value, OutputStream dest) throws IOException {
        dest.write(value ? 1 : 0);
    }
}
