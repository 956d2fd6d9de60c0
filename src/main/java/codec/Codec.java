/*
 * Lets a caller size an output buffer with computeLength before encode fills it at a given offset.
 */
package codec;

/**
 * A DER codec: the encoded length of a value, header included, and its encoding into a byte array.
 */
public interface Codec
{
    int computeLength(Object value);

    /**
     * Writes value into output (a byte[]) at offset and returns the bytes written.
     */
    int encode(Object value, Object output, int offset);
}
