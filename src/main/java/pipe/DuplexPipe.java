/*
 * Holds the shared state of a two-way byte relay: bytes read from A's session fill the ab ring and
 * are written out on B's session, and bytes read from B fill the ba ring and go to A. Each ring
 * uses free-running int counters. readCount minus writeCount is the fill level, at most capacity,
 * and counter & mask is the array offset. This stays correct across int overflow because size is a
 * power of two. Fill and drain views wrap the same array, so each side keeps its own position and
 * limit.
 */
package pipe;

import net.socket.FlowControl;
import net.socket.StreamListener;
import util.counter.MathUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DuplexPipe {

    // size is a power of two, so positions are wrapped by masking
    final int mask;
    private final int capacity;

    volatile FlowControl controlA;
    private final byte[] abBuffer;
    final ByteBuffer abFillView;
    final ByteBuffer abDrainView;
    volatile int abReadCount;
    volatile int abWriteCount;
    volatile boolean aClosed;
    volatile boolean aReadEnabled;
    volatile boolean aWriteEnabled;

    volatile FlowControl controlB;
    private final byte[] baBuffer;
    final ByteBuffer baFillView;
    final ByteBuffer baDrainView;
    volatile int baReadCount;
    volatile int baWriteCount;
    volatile boolean bClosed;
    volatile boolean bReadEnabled;
    volatile boolean bWriteEnabled;

    public final StreamListener endpointA;
    public final StreamListener endpointB;

    public DuplexPipe(final int size, final int capacity) {
        // E.g. size 16 and capacity 10 let each direction hold at most 10 unsent bytes in a
        // 16-byte array.
        if (capacity < 1 || capacity > size || !MathUtils.isPowerOfTwo(size)) {
            throw new IllegalArgumentException();
        }
        this.mask = size - 1;
        this.capacity = capacity;
        this.controlA = null;
        this.abBuffer = new byte[size];
        this.abFillView = ByteBuffer.wrap(abBuffer);
        this.abDrainView = ByteBuffer.wrap(abBuffer);
        this.abReadCount = 0;
        this.abWriteCount = 0;
        this.aClosed = false;
        this.aReadEnabled = true;
        this.aWriteEnabled = false;
        ((Buffer) abDrainView).limit(0);
        this.controlB = null;
        this.baBuffer = new byte[size];
        this.baFillView = ByteBuffer.wrap(baBuffer);
        this.baDrainView = ByteBuffer.wrap(baBuffer);
        this.baReadCount = 0;
        this.baWriteCount = 0;
        this.bClosed = false;
        this.bReadEnabled = true;
        this.bWriteEnabled = false;
        ((Buffer) baDrainView).limit(0);
        // Each endpoint receives the capacity, the most bytes its ring may hold.
        this.endpointA = new PipeEndpointA(this, capacity);
        this.endpointB = new PipeEndpointB(this, capacity);
    }

}
