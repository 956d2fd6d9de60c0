package primitives;

import codec.Decoder;
import serial.DecodeStateException;

/**
 * Decodes a {@link BooleanEncoder} byte.
 */
public class BooleanFactory implements Decoder {

    private boolean value;
    private boolean done;

    @Override
    public void reset() {
        done = false;
    }

    @Override
    public int feed(byte[] src, int off, int len) {
        if (done)
            throw new DecodeStateException();
        if (len == 0)
            return -1;
        value = src[off] != 0;
        done = true;
        return 1;
    }

    @Override
    public Object result() {
        return create();
    }

    public Boolean create() {
        if (!done)
            throw new DecodeStateException();
        return value;
    }
}
