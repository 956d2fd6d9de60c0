/*
 * IPv6 address record with its type fixed at 28. It is built either from an address object or from
 * 16 bytes read out of a message buffer, and it is written as header and TTL, an rdlength of 16,
 * then the address bytes.
 */
package dnsrecord;

import net.address.Ipv6Address;
import dns.DnsLabel;
import dns.ResourceRecord;

public class AAAARecord extends ResourceRecord {
    public final Ipv6Address address;

    public AAAARecord(DnsLabel name, int dnsClass, int ttl, Ipv6Address address) {
        super(name, 28, dnsClass, ttl);

        if (address == null) {
            throw new NullPointerException();
        }

        this.address = address;
    }

    /**
     * data holds the message, rdoff and rdlen bound the rdata, and off is where the address
     * starts, which must leave 16 bytes before rdoff + rdlen.
     */
    public AAAARecord(DnsLabel name, int dnsClass, int ttl, byte[] data, int rdoff, int off, int rdlen) {
        super(name, 28, dnsClass, ttl);

        if (off + 16 > rdoff + rdlen) {
            throw new IllegalArgumentException();
        }

        this.address = new Ipv6Address(data, off);
    }

    @Override
    protected int write(byte[] buf, int offset, int pos, int length, boolean compress) {
        pos = super.writeTtl(buf, offset, pos, length, compress);

        // Covers two rdlength bytes plus 16 address bytes; running out of room here throws
        // IllegalArgumentException rather than ArrayIndexOutOfBoundsException.
        if (pos + 18 > offset + length) {
            throw new IllegalArgumentException();
        }

        buf[pos++] = 0; // rdlength
        buf[pos++] = 16; // rdlength

        address.writeBytes(buf, pos);

        return pos + 16;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DNSRecordAAAA [name=");
        sb.append(name);
        sb.append(", type=AAAA (");
        sb.append(28);
        sb.append("), class=");
        sb.append(dnsClass);
        sb.append(", ttl=");
        sb.append(ttl);
        sb.append(", address=");
        sb.append(address);

        sb.append("]");

        return sb.toString();
    }
}
