package uuidsession;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import dns.DnsLabel;
import dns.DnsPacket;
import dnsrecord.ARecord;
import dnsrecord.PTRRecord;
import dnsrecord.SRVRecord;
import dnsrecord.TXTRecord;
import headset.Headset;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import mdns.MulticastDns;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    @Test
    public void answerCarriesNamePortAndUuid() {
        UuidBlobSource source = new UuidBlobSource("0f5e-11aa", "Living room", 8010);
        byte[] encoded = source.encode();
        DnsPacket packet = new DnsPacket(encoded, 0, encoded.length, true);

        assertTrue(packet.response && packet.authoritativeAnswer);
        PTRRecord ptr = (PTRRecord) packet.answers.get(0);
        assertEquals(UuidBlobSource.SERVICE_TYPE, ptr.name);
        assertEquals(DnsLabel.fromLabels("Living room", "_googlecast", "_tcp", "local"), ptr.target);
        SRVRecord srv = (SRVRecord) packet.additionalRecords.get(0);
        assertEquals(ptr.target, srv.name);
        assertEquals(8010, srv.port);
        assertEquals(DnsLabel.fromLabels("0f5e-11aa", "local"), srv.target);
        TXTRecord txt = (TXTRecord) packet.additionalRecords.get(1);
        assertArrayEquals("id=0f5e-11aa".getBytes(StandardCharsets.UTF_8), txt.texts[0]);
        assertArrayEquals("fn=Living room".getBytes(StandardCharsets.UTF_8), txt.texts[1]);
        if (packet.additionalRecords.size() > 2)
            assertEquals(srv.target, ((ARecord) packet.additionalRecords.get(2)).name);
    }

    @Test
    public void nameEndingAtTheRecordEndKeepsItsLastLabel() {
        byte[] name = "\u0001a\u0002_x\u0004_tcp\u0005local\u0000".getBytes(StandardCharsets.US_ASCII);
        DnsLabel label = DnsLabel.parse(name, 0, 0, name.length);

        assertEquals(DnsLabel.fromLabels("a", "_x", "_tcp", "local"), label);
        assertEquals(name.length, label.getOffset());
    }

    @Test
    public void standInFindsTheReceiverOnLoopback() throws Exception {
        MulticastDns mdns = new MulticastDns("mDNS", NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()), 0xffff);
        mdns.setProtocols(true, false);
        mdns.register(new UuidBlobSource("0f5e-11aa", "Living room", 8010));
        mdns.start();
        try {
            Headset.Receiver receiver = Headset.discover(5000);
            assertNotNull(receiver);
            assertEquals(8010, receiver.port);
            assertEquals("0f5e-11aa", receiver.uuid);
            assertEquals("Living room", receiver.name);
            assertTrue(receiver.address.isLoopbackAddress());
        } finally {
            mdns.stop();
        }
    }
}
