package primitives;

import codec.Decoder;
import serial.DecodeStateException;

/**
 * Decodes an {@link IntEncoder} integer.
 */
public class IntFactory implements Decoder {

    private int value;
    private int count;

    @Override
    public void reset() {
        value = 0;
        count = 0;
    }

    @Override
    public int feed(byte[] src, int off, int len) {
        if (count == 4)
            throw new DecodeStateException();
        int start = off;
        while (len > 0 && count < 4) {
            value = value << 8 | src[off++] & 255;
            count++;
            len--;
        }
        return count == 4 ? off - start : -1;
    }

    @Override
    public Object result() {
        return create();
    }

    public Integer create() {
        if (count != 4)
            throw new DecodeStateException();
        return value;
    }
}
