/*
 * Base for chunked byte values; here only setBytes fills it, and always with a single chunk.
 */
package app.buffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Bytes held as a list of chunks. filledLength counts the bytes of the fully used chunks;
 * lastChunkLength, when not 0, is the used part of the last chunk, which then is not counted in
 * filledLength. A null chunk list is a null value.
 */
public class ChunkedBuffer {

    protected List<byte[]> chunks;
    protected int filledLength;
    protected int lastChunkLength;

    public ChunkedBuffer() {
    }

    public ChunkedBuffer(byte[] array) {
        setBytes(array);
    }

    public boolean isNull() {
        return chunks == null;
    }

    /**
     * Holds the array itself as the only chunk; null makes the value null.
     */
    public void setBytes(byte[] array) {
        // With null the value is null and both lengths read 0.
        if (array == null) {
            chunks = null;
            filledLength = 0;
        } else {
            // The array is held, not copied. A 10-byte array gives one chunk, filledLength 10 and
            // lastChunkLength 0, and later writes to that array show in the buffer.
            chunks = new ArrayList<byte[]>();
            chunks.add(array);
            filledLength = array.length;
        }
        lastChunkLength = 0;
    }
}
