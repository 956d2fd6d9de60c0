/*
 * Pointer record, type 12, whose rdata is a single domain name taken from a given label or parsed
 * from a message. write emits the header and TTL, then the target name, and then fills in the
 * rdlength ahead of the name.
 */
package dnsrecord;

import dns.DnsLabel;
import dns.ResourceRecord;

public class PTRRecord extends ResourceRecord {
    public final DnsLabel target;
    /**
     * The target is compressed only when both this flag and write's compress argument are true.
     */
    private final boolean compressed;

    public PTRRecord(DnsLabel name, int dnsClass, int ttl, DnsLabel target, boolean compressed) {
        super(name, 12, dnsClass, ttl);

        this.target = target;
        this.compressed = compressed;
    }

    public PTRRecord(DnsLabel name, int dnsClass, int ttl, byte[] data, int rdoff, int off, int rdlen, boolean compressed) {
        super(name, 12, dnsClass, ttl);

        this.target = DnsLabel.parse(data, rdoff, off, rdlen);
        this.compressed = compressed;
    }

    @Override
    protected int write(byte[] buf, int offset, int pos, int length, boolean compress) {
        pos = super.writeTtl(buf, offset, pos, length, compress);

        // A null target is written as the root name: an rdlength of 1 and a single zero byte.
        if (target == null) {
            if (pos + 3 > offset + length) {
                throw new IllegalArgumentException();
            }
            else {
                buf[pos++] = 0; // rdlength
                buf[pos++] = 1; // rdlength
                buf[pos++] = 0; // root domain
                return pos;
            }
        }
        else {
            // The name is written two bytes past pos because its size, possibly shortened by
            // compression, is known only afterwards. For example, pos 40 and writeTo returning 55
            // give an rdlength of 13 at bytes 40 and 41.
            int noff = target.writeTo(buf, offset, pos + 2, length, compress && compressed);

            int rdlength = noff - pos - 2;
            buf[pos++] = (byte)(rdlength >> 8); // rdlength
            buf[pos++] = (byte)rdlength; // rdlength
            return noff;
        }
    }

    @Override
    protected void release() {
        super.release();

        if (target != null) {
            target.resetOffset();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DNSRecordPTR [name=");
        sb.append(name);
        sb.append(", type=PTR (");
        sb.append(12);
        sb.append("), class=");
        sb.append(dnsClass);
        sb.append(", ttl=");
        sb.append(ttl);
        sb.append(", target=");
        sb.append(target);

        sb.append("]");

        return sb.toString();
    }
}
