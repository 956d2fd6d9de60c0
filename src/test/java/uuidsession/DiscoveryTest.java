package uuidsession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import dns.DnsLabel;
import dns.DnsOpCode;
import dns.DnsPacket;
import dns.RCode;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    @Test
    public void nameEndingAtTheRecordEndKeepsItsLastLabel() {
        byte[] name = "\u0001a\u0002_x\u0004_tcp\u0005local\u0000".getBytes(StandardCharsets.US_ASCII);
        DnsLabel label = DnsLabel.parse(name, 0, 0, name.length);

        assertEquals(DnsLabel.fromLabels("a", "_x", "_tcp", "local"), label);
        assertEquals(name.length, label.getOffset());
    }

    @Test
    public void pointersThatPointAtEachOtherAreRefused() {
        byte[] msg = {(byte) 0xC0, 2, (byte) 0xC0, 0, (byte) 0xC0, 0};
        CompletableFuture<DnsLabel> parse = CompletableFuture.supplyAsync(() -> DnsLabel.parse(msg, 0, 4, msg.length));
        ExecutionException refused = assertThrows(ExecutionException.class, () -> parse.get(10, TimeUnit.SECONDS));

        assertTrue(refused.getCause() instanceof IllegalArgumentException);
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void nameLongerThanItsRegionAtAnOffsetIsRefused() {
        DnsLabel.fromLabels("abc", "def").writeTo(new byte[20], 4, 4, 7, false);
    }

    @Test
    public void packetEncodedAtAnOffsetHasItsHeaderThere() {
        byte[] buf = new byte[40];
        DnsPacket packet = new DnsPacket(7, DnsOpCode.QUERY, true, false, false, false, false, false, RCode.NO_ERROR);
        int length = packet.encode(buf, 4, 36, true);

        assertEquals(7, new DnsPacket(buf, 4, length, true).transactionId);
    }
}
