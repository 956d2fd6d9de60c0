package uuidsession;

import static org.junit.Assert.assertEquals;

import dns.DnsLabel;
import java.nio.charset.StandardCharsets;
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
}
