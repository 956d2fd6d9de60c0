/*
 * Round-trips wire values: a string written whole and read back in pieces, and an integer written
 * while a second thread encodes another integer.
 */
package app.wire.values;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.junit.Test;

public class WireValueTest {

    @Test
    public void stringReadsBackIncrementally() throws Exception {
        String text = "Casting to the living room, 1280x720 @ 30 fps";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new StringValue(text) { }.write(out);
        byte[] bytes = out.toByteArray();

        StringValue read = new StringValue() { };
        int position = 0;
        // start returns how many bytes the reader needs first. Each read consumes exactly that
        // many and returns the next count, and 0 ends the loop, so position must land on the total
        // byte count.
        for (int wanted = read.start(); wanted > 0; ) {
            int next = read.read(bytes, position, wanted);
            position += wanted;
            wanted = next;
        }

        assertEquals(text, read.getValue());
        assertEquals(bytes.length, position);
    }

    @Test
    public void integerKeepsItsBytesWhileAnotherThreadWritesOne() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override
            public synchronized void write(byte[] b, int off, int len) {
                Thread other = new Thread(() -> {
                    try { IntegerValue.writeInteger(-123456, new ByteArrayOutputStream()); } catch (IOException e) { }
                });
                other.start();
                try { other.join(); } catch (InterruptedException e) { }
                super.write(b, off, len);
            }
        };
        IntegerValue.writeInteger(4660, out);
        assertArrayEquals(new byte[] { (byte) 0xA4, 0x23, 0x01 }, out.toByteArray());
    }
}
