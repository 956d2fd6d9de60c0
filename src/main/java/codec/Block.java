/*
 * Packs a field value and a Header into one array of 6 bytes plus the header's body length, then
 * lets the header write its body at offset 6.
 */
package codec;

/**
 * One stored event: 3 bytes of a 21-bit field, 1 byte packet id, 2 bytes body length, the body.
 * All numbers are big-endian.
 */
public final class Block {

    private Block() {
    }

    public static byte[] encode(final int field, final Header header) {
        final int size = header.getSize();
        final byte[] block = new byte[6 + size];
        // Only the low 24 bits of field are kept: 0x012345 becomes the bytes 01 23 45.
        block[0] = (byte) (field >> 16);
        block[1] = (byte) (field >> 8);
        block[2] = (byte) field;
        block[3] = (byte) header.getPacketId();
        block[4] = (byte) (size >> 8);
        block[5] = (byte) size;
        header.writeTo(block, 6);
        return block;
    }
}
