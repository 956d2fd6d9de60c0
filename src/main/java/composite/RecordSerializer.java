/*
 * Decodes a record bit by bit: feed passes bytes to each field decoder in turn and moves index on
 * as each one finishes. result is allowed only once every field is done, and then calls the
 * subclass's create. reset rewinds index and every field, so the decoder can be reused.
 */
package composite;

import codec.Decoder;
import serial.DecodeStateException;

/**
 * Decodes a record by feeding its field decoders in order; the subclass builds the record from
 * the decoded fields.
 */
public abstract class RecordSerializer implements Decoder {

    private final Decoder[] fields;
    private int index;

    protected RecordSerializer(Decoder... fields) {
        this.fields = fields;
    }

    @Override
    public void reset() {
        index = 0;
        for (Decoder d : fields)
            d.reset();
    }

    @Override
    public int feed(byte[] src, int off, int len) {
        // Feeding once every field is complete is a state error; call reset first.
        if (index == fields.length)
            throw new DecodeStateException();
        int start = off;
        while (index < fields.length) {
            // A negative count from a field makes feed return -1 at once with index unchanged, so
            // the next feed resumes at that same field.
            int n = fields[index].feed(src, off, len);
            if (n < 0)
                return -1;
            off += n;
            len -= n;
            index++;
        }
        // Returns the total consumed across all fields; e.g. fields taking 4 and then 2 bytes give
        // 6.
        return off - start;
    }

    @Override
    public Object result() {
        if (index != fields.length)
            throw new DecodeStateException();
        return create();
    }

    /**
     * Builds the record from the fields' decoded values.
     */
    protected abstract Object create();
}
