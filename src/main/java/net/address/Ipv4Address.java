/*
 * Holds an IPv4 address both as a big-endian int and as four bytes, and either form can build it.
 * Hashing and equality use the int, while text, InetAddress conversion and writeBytes use the
 * bytes. toString and toInetAddress fill cached fields on first use and reuse them afterwards.
 */
package net.address;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class Ipv4Address extends AbstractIpAddress {

    public static final Ipv4Address BROADCAST = new Ipv4Address(0xFFFFFFFF);
    public static final Ipv4Address UNSPECIFIED = new Ipv4Address(0x00000000);

    public final int value;
    public final byte[] bytes;

    private String cachedString;
    private InetAddress cachedAddress;

    /**
     * Splits the int high byte first with unsigned shifts, so 0xC0A80001 gives the bytes 192, 168,
     * 0 and 1, where 192 is stored as -64.
     */
    public Ipv4Address(int ip) {
        cachedString = null;
        cachedAddress = null;

        value = ip;
        bytes = new byte[]{
                (byte)((value >>> 24) & 0xFF),
                (byte)((value >>> 16) & 0xFF),
                (byte)((value >>> 8 ) & 0xFF),
                (byte)( value         & 0xFF)
        };
    }

    public Ipv4Address(byte[] data) {
        if(data.length != 4)
            throw new IllegalArgumentException();

        // Each byte is masked with 0xFF before shifting, so a byte of -64 adds 192 instead of
        // spreading sign bits. The caller's array is kept as bytes, not copied.
        value =
                ((data[0] & 0xFF) << 24) |
                ((data[1] & 0xFF) << 16) |
                ((data[2] & 0xFF) << 8 ) |
                ( data[3] & 0xFF);
        bytes = data;
    }

    /**
     * Copies four bytes starting at offset, so data needs at least offset+4 elements, and later
     * changes to data do not reach this object.
     */
    public Ipv4Address(byte[] data, int offset) {
        bytes = new byte[4];
        bytes[0] = data[offset];
        bytes[1] = data[offset+1];
        bytes[2] = data[offset+2];
        bytes[3] = data[offset+3];

        value =
                ((bytes[0] & 0xFF) << 24) |
                ((bytes[1] & 0xFF) << 16) |
                ((bytes[2] & 0xFF) << 8 ) |
                ( bytes[3] & 0xFF);
    }

    @Override
    public InetAddress toInetAddress() {

        if(cachedAddress != null)
            return cachedAddress;
        else {
            try {
                cachedAddress = Inet4Address.getByAddress(bytes);
            } catch (UnknownHostException e) {  }
            return cachedAddress;
        }
    }

    @Override
    public int hashCode() {
        // The int is distinct for each address, so it serves directly as the hash, and BROADCAST
        // hashes to -1.
        return value;
    }

    @Override
    public boolean equals(Object o)
    {
        // Only another Ipv4Address can match, by value. A String argument throws
        // UnsupportedOperationException instead of returning false.
        if(this == o)
            return true;
        else if(o instanceof Ipv4Address)
            return value == ((Ipv4Address)o).value;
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
            cachedString =
                    new StringBuilder()
                            .append((bytes[0] & 0xFF)).append(".")
                            .append((bytes[1] & 0xFF)).append(".")
                            .append((bytes[2] & 0xFF)).append(".")
                            .append((bytes[3] & 0xFF))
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
    public int writeBytes(byte[] output, int start){

        // output needs four free elements from start, and the returned 4 lets callers advance
        // their write position.
        output[start]   = bytes[0];
        output[start+1] = bytes[1];
        output[start+2] = bytes[2];
        output[start+3] = bytes[3];
        return 4;
    }
}
