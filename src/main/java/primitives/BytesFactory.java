package primitives;

import codec.Decoder;
import serial.DecodeStateException;

import java.io.ByteArrayOutputStream;

/**
 * Decodes a byte array written as its length (an IntEncoder integer, -1 for null) and its bytes.
 */
public class BytesFactory implements Decoder {

    private final IntFactory length = new IntFactory();
    private ByteArrayOutputStream data;
    private int size;
    private boolean done;

    @Override
    public void reset() {
        length.reset();
        data = null;
        done = false;
    }

    @Override
    public int feed(byte[] src, int off, int len) {
        if (done)
            throw new DecodeStateException();
        int start = off;
        if (data == null) {
            int n = length.feed(src, off, len);
            if (n < 0)
                return -1;
            off += n;
            len -= n;
            size = length.create();
            if (size < -1)
                throw new DecodeStateException();
            data = new ByteArrayOutputStream();
        }
        // The buffer grows only with the bytes that arrive: a corrupt length allocates nothing up front.
        int k = Math.min(len, Math.max(size, 0) - data.size());
        data.write(src, off, k);
        off += k;
        if (data.size() < size)
            return -1;
        done = true;
        return off - start;
    }

    @Override
    public Object result() {
        return bytes();
    }

    public byte[] bytes() {
        if (!done)
            throw new DecodeStateException();
        return size < 0 ? null : data.toByteArray();
    }
}
