/*
 * Parses a byte string that starts with a two-byte big-endian length, returning null on bad bounds
 * or when that length doesn't exactly fill the given span.
 */
package tls;

class Blob
{
    public final byte[] bytes;

    public Blob(byte[] msg)
    {
        this.bytes = msg;
    }

    public static Blob parse(byte[] msg, int offset, int length)
    {
        if (length < 2 || offset < 0 || offset + length > msg.length)
        {
            return null;
        }
        int    blobLen = ((msg[offset++] & 0xff) << 8) + (msg[offset++] & 0xff);
        byte[] blob;
        // Example: length 5 with prefix 0x0003 gives a 3-byte blob, and any extra or missing byte
        // gives null.
        if (2 + blobLen != length)
        {
            return null;
        }
        blob = new byte[blobLen];
        System.arraycopy(msg, offset, blob, 0, blobLen);
        return new Blob(blob);
    }
}
