package uuidsession;

import dns.DnsLabel;
import dns.DnsOpCode;
import dns.DnsPacket;
import dns.RCode;
import dnsrecord.ARecord;
import dnsrecord.PTRRecord;
import dnsrecord.SRVRecord;
import dnsrecord.TXTRecord;
import java.net.Inet4Address;
import java.util.Arrays;
import mdns.Answer;
import net.NetAddresses;
import net.address.Ipv4Address;

/**
 * The receiver's mDNS answer: PTR from the cast service type to this receiver's instance, and
 * with it the instance's SRV (port, host), TXT (id = uuid, fn = friendly name) and the host's A
 * record.
 */
public class UuidBlobSource implements Answer {
    public static final DnsLabel SERVICE_TYPE = DnsLabel.fromLabels("_googlecast", "_tcp", "local");

    private static final int IN = 1;
    /** Class IN with the mDNS cache-flush bit: the records of a unique name. */
    private static final int IN_FLUSH = 0x8001;

    private final String uuid;
    private final String label;
    private final int port;
    private final DnsLabel instance;
    private final DnsLabel host;

    /**
     * label (the friendly name) must encode to at most 63 bytes.
     */
    public UuidBlobSource(String uuid, String label, int port) {
        this.uuid = uuid;
        this.label = label;
        this.port = port;
        instance = DnsLabel.fromLabels(label, "_googlecast", "_tcp", "local");
        host = DnsLabel.fromLabels(uuid, "local");
    }

    public DnsLabel name() {
        return SERVICE_TYPE;
    }

    public DnsLabel target() {
        return instance;
    }

    public byte[] encode() {
        DnsPacket packet = new DnsPacket(0, DnsOpCode.QUERY, true, false, false, false, false, false, RCode.NO_ERROR);
        packet.answers.add(new PTRRecord(SERVICE_TYPE, IN, 120, instance, true));
        packet.additionalRecords.add(new SRVRecord(instance, IN_FLUSH, 120, 0, 0, port, host, true));
        packet.additionalRecords.add(new TXTRecord(instance, IN_FLUSH, 4500, "id=" + uuid, "fn=" + label));
        Inet4Address address = NetAddresses.findLocalIpv4();
        if (address != null)
            packet.additionalRecords.add(new ARecord(host, IN_FLUSH, 120, new Ipv4Address(address.getAddress())));
        byte[] buffer = new byte[1500];
        return Arrays.copyOf(buffer, packet.encode(buffer, 0, buffer.length, true));
    }
}
