/*
 * Represents an IPv6 address as sixteen bytes and eight 16-bit segments that are kept in step. It
 * can be built from bytes, from segments, or from colon-hex text through fromString, and each
 * constructor derives the other form once. hashCode and equals work on segments, while
 * toInetAddress, toString and writeBytes use the bytes or the segments as stored. The hash, the
 * text form and the InetAddress are each computed on first request and then cached.
 */
package net.address;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class Ipv6Address extends AbstractIpAddress {

    public final byte[] bytes;
    /**
     * Each segment is a big-endian pair of bytes held as a signed short, so 0xFF02 is stored as
     * -254.
     */
    public final short[] segments;

    private Integer cachedHash;
    private String cachedString;
    private InetAddress cachedAddress;

    public Ipv6Address(byte[] data) {
        cachedHash = null;
        cachedString = null;
        cachedAddress = null;

        if (data.length != 16)
            throw new IllegalArgumentException();

        // The caller's array is kept as bytes, not copied.
        bytes = data;

        segments = new short[8];

        // The high byte is shifted and then masked with 0xFF00 to drop its sign extension, and the
        // low byte is masked with 0xFF. For example, the bytes 0xFE and 0x80 give 0xFE80, stored
        // as the short -384.
        segments[0] = (short)(((bytes[0] << 8) & 0xFF00) | (bytes[1] & 0xFF));
        segments[1] = (short)(((bytes[2] << 8) & 0xFF00) | (bytes[3] & 0xFF));
        segments[2] = (short)(((bytes[4] << 8) & 0xFF00) | (bytes[5] & 0xFF));
        segments[3] = (short)(((bytes[6] << 8) & 0xFF00) | (bytes[7] & 0xFF));
        segments[4] = (short)(((bytes[8] << 8) & 0xFF00) | (bytes[9] & 0xFF));
        segments[5] = (short)(((bytes[10] << 8) & 0xFF00) | (bytes[11] & 0xFF));
        segments[6] = (short)(((bytes[12] << 8) & 0xFF00) | (bytes[13] & 0xFF));
        segments[7] = (short)(((bytes[14] << 8) & 0xFF00) | (bytes[15] & 0xFF));
    }

    /**
     * Copies sixteen bytes from offset, so data needs at least offset+16 elements, and later
     * changes to data do not reach this object.
     */
    public Ipv6Address(byte[] data, int offset) {
        cachedHash = null;
        cachedString = null;
        cachedAddress = null;

        bytes = new byte[16];
        segments = new short[8];

        bytes[0] = data[offset];
        bytes[1] = data[offset+1];
        bytes[2] = data[offset+2];
        bytes[3] = data[offset+3];
        bytes[4] = data[offset+4];
        bytes[5] = data[offset+5];
        bytes[6] = data[offset+6];
        bytes[7] = data[offset+7];
        bytes[8] = data[offset+8];
        bytes[9] = data[offset+9];
        bytes[10] = data[offset+10];
        bytes[11] = data[offset+11];
        bytes[12] = data[offset+12];
        bytes[13] = data[offset+13];
        bytes[14] = data[offset+14];
        bytes[15] = data[offset+15];

        segments[0] = (short)(((bytes[0] << 8) & 0xFF00)   | (bytes[1] & 0xFF));
        segments[1] = (short)(((bytes[2] << 8) & 0xFF00)   | (bytes[3] & 0xFF));
        segments[2] = (short)(((bytes[4] << 8) & 0xFF00)   | (bytes[5] & 0xFF));
        segments[3] = (short)(((bytes[6] << 8) & 0xFF00)   | (bytes[7] & 0xFF));
        segments[4] = (short)(((bytes[8] << 8) & 0xFF00)   | (bytes[9] & 0xFF));
        segments[5] = (short)(((bytes[10] << 8) & 0xFF00)  | (bytes[11] & 0xFF));
        segments[6] = (short)(((bytes[12] << 8) & 0xFF00)  | (bytes[13] & 0xFF));
        segments[7] = (short)(((bytes[14] << 8) & 0xFF00)  | (bytes[15] & 0xFF));
    }

    public Ipv6Address(short[] data) {
        cachedHash = null;
        cachedString = null;
        cachedAddress = null;

        if (data.length != 8)
            throw new IllegalArgumentException();

        bytes = new byte[16];
        // The caller's short array is kept as segments, not copied.
        segments = data;

        // The shift and the byte cast keep only the needed eight bits, so the sign does not
        // matter: segment 0xFF02 (-254) gives the bytes 0xFF and 0x02.
        bytes[0] = (byte)(segments[0] >> 8);
        bytes[1] = (byte)segments[0];
        bytes[2] = (byte)(segments[1] >> 8);
        bytes[3] = (byte)segments[1];
        bytes[4] = (byte)(segments[2] >> 8);
        bytes[5] = (byte)segments[2];
        bytes[6] = (byte)(segments[3] >> 8);
        bytes[7] = (byte)segments[3];
        bytes[8] = (byte)(segments[4] >> 8);
        bytes[9] = (byte)segments[4];
        bytes[10] = (byte)(segments[5] >> 8);
        bytes[11] = (byte)segments[5];
        bytes[12] = (byte)(segments[6] >> 8);
        bytes[13] = (byte)segments[6];
        bytes[14] = (byte)(segments[7] >> 8);
        bytes[15] = (byte)segments[7];
    }

    /**
     * Parses hex groups separated by ':', with at most one "::" standing for the zero groups it
     * leaves out, e.g. FF02::FB. Throws IllegalArgumentException for any other text.
     */
    public static Ipv6Address fromString(String text) {
        // indexOf and lastIndexOf differ when the text has two separate "::" or a run of three or
        // more colons, and both cases are rejected.
        int gap = text.indexOf("::");
        if (gap != text.lastIndexOf("::"))
            throw new IllegalArgumentException(text);
        // Groups before "::" fill from the front and groups after it fill from the back. For
        // FF02::FB, head is [FF02], tail is [FB] and missing is 6, so groups 0 and 7 are set and
        // groups 1 to 6 stay zero.
        String[] head = splitGroups(gap < 0 ? text : text.substring(0, gap));
        String[] tail = gap < 0 ? new String[0] : splitGroups(text.substring(gap + 2));
        int missing = 8 - head.length - tail.length;
        // Without "::" there must be exactly eight groups. With it, the gap must stand for at
        // least one group, so "1::2:3:4:5:6:7:8" is rejected, while "::" alone yields all zeros.
        if (gap < 0 ? missing != 0 : missing < 1)
            throw new IllegalArgumentException(text);
        short[] groups = new short[8];
        for (int i = 0; i < head.length; i++)
            groups[i] = parseGroup(head[i]);
        for (int i = 0; i < tail.length; i++)
            groups[8 - tail.length + i] = parseGroup(tail[i]);
        return new Ipv6Address(groups);
    }

    private static String[] splitGroups(String text) {
        // An empty side of "::" yields no groups. The -1 limit keeps empty pieces from stray
        // colons, so "1:" splits to ["1", ""] and parseGroup then rejects the empty piece.
        return text.isEmpty() ? new String[0] : text.split(":", -1);
    }

    private static short parseGroup(String group) {
        if (group.isEmpty() || group.length() > 4)
            throw new IllegalArgumentException(group);
        // Values above 0x7FFF wrap in the cast, so FFFF becomes -1, which has the same 16 bits.
        // Non-hex text throws NumberFormatException, which is a subclass of
        // IllegalArgumentException.
        return (short)Integer.parseInt(group, 16);
    }

    @Override
    public InetAddress toInetAddress() {

        // The first result is stored in cachedAddress, and later calls return that same object.
        if(cachedAddress != null)
            return cachedAddress;
        else {
            try {
                cachedAddress = Inet6Address.getByAddress(bytes);
            } catch (UnknownHostException e) {  }
            return cachedAddress;
        }
    }

    @Override
    public int hashCode() {
        if(cachedHash != null)
            return cachedHash;
        else {
            // Weights segment i by 19 to the power i in int arithmetic, which wraps for the upper
            // terms. Segments are signed, so a segment 0 of 0xFFFF adds -1. The all-zero address
            // hashes to 0, and because the cache is a boxed Integer, that 0 is still stored and
            // reused.
            cachedHash =
                    segments[0] +
                            (segments[1] * 19) +
                            (segments[2] * 19 * 19) +
                            (segments[3] * 19 * 19 * 19) +
                            (segments[4] * 19 * 19 * 19 * 19) +
                            (segments[5] * 19 * 19 * 19 * 19 * 19) +
                            (segments[6] * 19 * 19 * 19 * 19 * 19 * 19) +
                            (segments[7] * 19 * 19 * 19 * 19 * 19 * 19 * 19);
            return cachedHash;
        }
    }

    @Override
    public boolean equals(Object o) {
        if(this == o)
            return true;
        else if(o instanceof Ipv6Address) {
            Ipv6Address other = (Ipv6Address)o;
            // The addresses are equal exactly when all eight segments match, so equal addresses
            // always get equal hashes. The order of the comparisons only changes how soon a
            // mismatch ends the check. A String argument throws UnsupportedOperationException.
            return
                    other.segments[7] == segments[7] &&
                    other.segments[6] == segments[6] &&
                    other.segments[5] == segments[5] &&
                    other.segments[4] == segments[4] &&
                    other.segments[0] == segments[0] &&
                    other.segments[1] == segments[1] &&
                    other.segments[2] == segments[2] &&
                    other.segments[3] == segments[3];
        }
        else if(o instanceof String)
            throw new UnsupportedOperationException();
        else
            return false;
    }

    @Override
    public String toString() {
        if(cachedString != null)
            return cachedString;
        else {
            // Each segment is masked to 16 bits and printed in lower-case hex, with no leading
            // zeros and no "::" shortening. So FF02::FB prints as ff02:0:0:0:0:0:0:fb, which
            // fromString accepts back.
            cachedString =
                    new StringBuilder()
                            .append(Integer.toHexString(segments[0] & 0xFFFF)).append(":")
                            .append(Integer.toHexString(segments[1] & 0xFFFF)).append(":")
                            .append(Integer.toHexString(segments[2] & 0xFFFF)).append(":")
                            .append(Integer.toHexString(segments[3] & 0xFFFF)).append(":")
                            .append(Integer.toHexString(segments[4] & 0xFFFF)).append(":")
                            .append(Integer.toHexString(segments[5] & 0xFFFF)).append(":")
                            .append(Integer.toHexString(segments[6] & 0xFFFF)).append(":")
                            .append(Integer.toHexString(segments[7] & 0xFFFF))
                            .toString();
            return cachedString;
        }
    }

    /**
     * Writes this IP address into a bytes array at given position
     * @param output the array where data gets written
     * @param start the position to start writing
     * @return number of bytes written
     */
    public int writeBytes(byte[] output, int start) {

        // output needs sixteen free elements from start, and the returned 16 lets callers advance
        // their write position.
        output[start]    = bytes[0];
        output[start+1]  = bytes[1];
        output[start+2]  = bytes[2];
        output[start+3]  = bytes[3];
        output[start+4]  = bytes[4];
        output[start+5]  = bytes[5];
        output[start+6]  = bytes[6];
        output[start+7]  = bytes[7];
        output[start+8]  = bytes[8];
        output[start+9]  = bytes[9];
        output[start+10] = bytes[10];
        output[start+11] = bytes[11];
        output[start+12] = bytes[12];
        output[start+13] = bytes[13];
        output[start+14] = bytes[14];
        output[start+15] = bytes[15];
        return 16;
    }
}
