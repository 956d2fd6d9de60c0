package app.wire.values;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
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
        for (int wanted = read.start(); wanted > 0; ) {
            int next = read.read(bytes, position, wanted);
            position += wanted;
            wanted = next;
        }

        assertEquals(text, read.getValue());
        assertEquals(bytes.length, position);
    }
}
