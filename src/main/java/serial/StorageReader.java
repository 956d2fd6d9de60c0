package serial;

/**
 * Takes a store's stored bytes, in pieces of any size.
 */
public interface StorageReader {

    void feed(byte[] src, int off, int len);

    /**
     * Called after the last byte; throws DecodeStateException if a record is incomplete.
     */
    void close();
}
