package pipe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.channels.Channels;
import obnezo.FlowControl;
import obnezo.SessionAction;
import org.junit.Test;

public class DuplexPipeTest {

    static class Control implements FlowControl {
        boolean readEnabled;
        boolean finished;

        @Override
        public void setReadEnabled(boolean enabled) {
            readEnabled = enabled;
        }

        @Override
        public void setWriteEnabled(boolean enabled) {
        }

        @Override
        public void finish() {
            finished = true;
        }

        @Override
        public void fail(Exception ex) {
            throw new AssertionError(ex);
        }
    }

    @Test
    public void holdsAtMostCapacityAndFinishesTheDrainedSide() throws Exception {
        DuplexPipe pipe = new DuplexPipe(8, 4);
        Control a = new Control();
        Control b = new Control();
        pipe.endpointA.onAttach(a, null);
        pipe.endpointB.onAttach(b, null);

        pipe.endpointA.onReadable(Channels.newChannel(new ByteArrayInputStream("0123456789".getBytes())));
        assertFalse(a.readEnabled);
        // A's input ends while bytes are still buffered for B: nothing is finished yet.
        pipe.endpointA.onShutdown(SessionAction.CLOSE_READ, null);
        assertFalse(a.finished || b.finished);

        ByteArrayOutputStream toB = new ByteArrayOutputStream();
        pipe.endpointB.onWritable(Channels.newChannel(toB));
        assertArrayEquals("0123".getBytes(), toB.toByteArray());
        assertTrue(b.finished);
        assertFalse(a.finished);
    }
}
