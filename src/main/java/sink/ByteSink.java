package sink;

/**
 * Destination of encoded bytes.
 */
public interface ByteSink {

    void write(byte b);

    void write(byte[] src, int off, int len);
}
