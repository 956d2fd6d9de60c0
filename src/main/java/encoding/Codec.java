/*
 * length reports the size that write will produce, so callers can size the buffer first.
 */
package encoding;

/**
 * Writes values of type T into buffers of type B.
 */
public interface Codec<T, B>
{
    int length(T value);

    /**
     * Writes value into buffer at offset and returns the bytes written.
     */
    int write(T value, B buffer, int offset);
}
