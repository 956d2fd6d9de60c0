/*
 * The cast keeps only the low 8 bits, so 256 is written as 0; WIDTH gives the fixed size.
 */
package encoding;

/**
 * Writes a small value (0..255) as one byte.
 */
public final class ByteEncoder {
    public static final int WIDTH = 1;

    private ByteEncoder() {
    }

    public static void writeValue(final int value, final byte[] buffer, final int pos) {
        buffer[pos] = (byte) value;
    }
}
