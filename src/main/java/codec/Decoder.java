package codec;

/**
 * Incremental decoder: bytes are fed in pieces of any size until the value is complete.
 */
public interface Decoder {

    /**
     * Starts a new value.
     */
    void reset();

    /**
     * Returns the number of bytes used once the value is complete, or -1 if every byte given was
     * used and more are needed.
     */
    int feed(byte[] src, int off, int len);

    /**
     * Returns the decoded value; throws serial.DecodeStateException while it is incomplete.
     */
    Object result();
}
