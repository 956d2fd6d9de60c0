/*
 * Service record, type 33, with 16-bit priority, weight and port followed by a target domain name.
 * The parsing constructor reads the three values big-endian and then parses the target. write
 * emits the header and TTL, fills the six fixed rdata bytes and the target, then fills in the
 * rdlength ahead of them.
 */
package dnsrecord;

import dns.DnsLabel;
import dns.ResourceRecord;

public class SRVRecord extends ResourceRecord {
    public final int priority; // 0 ~ 65535
    public final int weight; // 0 ~ 65535
    public final int port; // 0 ~ 65535
    public final DnsLabel target;

    /**
     * The target is compressed only when both this flag and write's compress argument are true.
     */
    private final boolean compressed;

    public SRVRecord(DnsLabel name, int dnsClass, int ttl, int priority, int weight, int port, DnsLabel target, boolean compressed) {
        super(name, 33, dnsClass, ttl);
        // Any bit above the low 16 rejects a value, negatives included; for example, 65536 =
        // 0x10000 fails while 65535 passes.
        if ((priority & ~0xffff) != 0 || (weight & ~0xffff) != 0 || (port & ~0xffff) != 0) {
            throw new IllegalArgumentException();
        }
        this.priority = priority;
        this.weight = weight;
        this.port = port;
        this.target = target;
        this.compressed = compressed;
    }

    public SRVRecord(DnsLabel name, int dnsClass, int ttl, byte[] data, int rdoff, int off, int rdlen, boolean compressed) {
        super(name, 33, dnsClass, ttl);
        // Requires six bytes for the three values plus at least one byte of target name before
        // rdoff + rdlen.
        if (off + 7 > rdoff + rdlen) {
            throw new IllegalArgumentException();
        }
        this.priority = ((data[off++] & 0xff) << 8) | (data[off++] & 0xff);
        this.weight = ((data[off++] & 0xff) << 8) | (data[off++] & 0xff);
        this.port = ((data[off++] & 0xff) << 8) | (data[off++] & 0xff);
        this.target = DnsLabel.parse(data, rdoff, off, rdlen);
        this.compressed = compressed;
    }

    @Override
    protected int write(byte[] buf, int offset, int pos, int length, boolean compress) {
        pos = super.writeTtl(buf, offset, pos, length, compress);

        if (pos + 9 > offset + length) {
            throw new IllegalArgumentException();
        }

        // The fixed fields occupy pos+2 to pos+7, leaving pos and pos+1 for rdlength, which is
        // written last.
        buf[pos + 2] = (byte) (priority >> 8);
        buf[pos + 3] = (byte) priority;
        buf[pos + 4] = (byte) (weight >> 8);
        buf[pos + 5] = (byte) weight;
        buf[pos + 6] = (byte) (port >> 8);
        buf[pos + 7] = (byte) port;

        if (target == null) {
            // A null target becomes the root byte at the original pos + 8, since pos has advanced
            // by two, giving an rdlength of 7.
            buf[pos++] = 0; // rdlength
            buf[pos++] = 7; // rdlength
            buf[pos + 6] = 0; // root domain
            return pos + 7; // past the 7 bytes of rdata
        }
        else {
            if (pos + 8 > offset + length) {
                throw new IllegalArgumentException();
            }
            // For example, pos 100 and writeTo returning 118 give an rdlength of 16: six fixed
            // bytes plus a ten-byte name.
            int noff = target.writeTo(buf, offset, pos + 8, length, compress && compressed);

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
        sb.append("DNSRecordSRV [name=");
        sb.append(name);
        sb.append(", type=SRV (");
        sb.append(33);
        sb.append("), class=");
        sb.append(dnsClass);
        sb.append(", ttl=");
        sb.append(ttl);
        sb.append("priority=");
        sb.append(priority);
        sb.append(", weight=");
        sb.append(weight);
        sb.append(", port=");
        sb.append(port);
        sb.append(", target=");
        sb.append(target);

        sb.append("]");

        return sb.toString();
    }
}
