/*
 * IPv4 address record with its type fixed at 1. It is built either from an address object or from
 * 4 bytes read out of a message buffer, and it is written as header and TTL, an rdlength of 4,
 * then the address bytes.
 */
package dnsrecord;

import net.address.Ipv4Address;
import dns.DnsLabel;
import dns.ResourceRecord;

public class ARecord extends ResourceRecord {
    public final Ipv4Address address;

    public ARecord(DnsLabel name, int dnsClass, int ttl, Ipv4Address addr) {
        super(name, 1, dnsClass, ttl);

        if (addr == null) {
            throw new NullPointerException();
        }

        this.address = addr;
    }

    /**
     * off must leave four address bytes before the rdata end at rdoff + rdlen.
     */
    public ARecord(DnsLabel name, int dnsClass, int ttl, byte[] data, int rdoff, int off, int rdlen) {
        super(name, 1, dnsClass, ttl);

        if (off + 4 > rdoff + rdlen) {
            throw new IllegalArgumentException();
        }

        this.address = new Ipv4Address(data, off);
    }

    @Override
    protected int write(byte[] buf, int offset, int pos, int length, boolean compress) {
        pos = super.writeTtl(buf, offset, pos, length, compress);

        // 6 is the two rdlength bytes plus four address bytes; for example, at pos 20 the address
        // fills bytes 22 to 25 and 26 is returned.
        if (pos + 6 > offset + length) {
            throw new IllegalArgumentException();
        }

        buf[pos++] = 0; // rdlength
        buf[pos++] = 4; // rdlength

        address.writeBytes(buf, pos);

        return pos + 4;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DNSRecordA [name=");
        sb.append(name);
        sb.append(", type=A (");
        sb.append(1);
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
