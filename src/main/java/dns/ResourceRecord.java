/*
 * Adds a TTL and raw rdata to the name, type and class header, and writes the full record as
 * header, four-byte big-endian TTL, two-byte rdlength, then the rdata bytes. Typed subclasses use
 * the protected constructor instead and call writeTtl to emit everything up to the TTL before
 * adding their own rdlength and rdata.
 */
package dns;

import app.util.StringUtil;

public class ResourceRecord extends Record {
    public final int ttl;
    public final byte[] rdata;

    /**
     * Leaves rdata null, so the typed subclasses override write and toString, which in this class
     * read rdata.length.
     */
    protected ResourceRecord(DnsLabel name, int type, int dnsClass, int ttl) {
        super(name, type, dnsClass);
        this.ttl = ttl;
        this.rdata = null;
    }

    public ResourceRecord(DnsLabel name, int type, int dnsClass, int ttl, byte[] rdata) {
        super(name, type, dnsClass);
        // rdlength is written in two bytes, so 65535 is the largest length that fits.
        if (rdata.length > 65535) {
            throw new IllegalArgumentException();
        }

        this.ttl = ttl;
        this.rdata = rdata;
    }

    @Override
    protected int write(byte[] buf, int off, int pos, int length, boolean compress) {
        pos = super.write(buf, off, pos, length, compress);

        // Checks the TTL, rdlength and rdata together; for example, 4 bytes of rdata need 10 bytes
        // after the header.
        if (pos + 6 + rdata.length > off + length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        buf[pos++] = (byte) (ttl >> 24);
        buf[pos++] = (byte) (ttl >> 16);
        buf[pos++] = (byte) (ttl >> 8);
        buf[pos++] = (byte) ttl;

        buf[pos++] = (byte) (rdata.length >> 8);
        buf[pos++] = (byte) rdata.length;

        System.arraycopy(rdata, 0, buf, pos, rdata.length);

        return pos + rdata.length;
    }

    /**
     * Stops after the TTL and returns the position where the caller must place the two-byte
     * rdlength.
     */
    protected int writeTtl(byte[] buf, int off, int pos, int length, boolean compress) {
        pos = super.write(buf, off, pos, length, compress);

        if (pos + 6 > off + length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        buf[pos++] = (byte) (ttl >> 24);
        buf[pos++] = (byte) (ttl >> 16);
        buf[pos++] = (byte) (ttl >> 8);
        buf[pos++] = (byte) ttl;

        return pos;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[name=");
        sb.append(name);
        sb.append(", type=");
        sb.append(type);
        sb.append(", class=");
        sb.append(dnsClass);
        sb.append(", ttl=");
        sb.append(ttl);
        sb.append(", rdlength=");
        sb.append(rdata.length);
        sb.append(", rdata=");
        sb.append(StringUtil.toHex(rdata));

        sb.append("]");

        return sb.toString();
    }
}
