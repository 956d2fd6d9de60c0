/*
 * Relays A's side of the pipe: onReadable moves bytes from A's channel into the ab ring, and
 * onWritable moves bytes from the ba ring out to A's channel. Each transfer first clears A's own
 * flag and turns it back on only while room or data remains. It also sets the peer's opposite
 * flag, so B picks up the new bytes or the freed space. Nothing moves until both controls are
 * attached.
 */
package pipe;

import net.socket.FlowControl;
import net.socket.SessionAction;
import net.socket.StreamListener;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

class PipeEndpointA implements StreamListener {

    final DuplexPipe pipe;
    private final int capacity;

    PipeEndpointA(final DuplexPipe pipe, final int capacity) {
        this.pipe = pipe;
        this.capacity = capacity;
    }

    @Override
    public void onAttach(final FlowControl flowControl, final Object session) {
        pipe.controlA = flowControl;
        // While B is not attached, both of A's switches stay off; if B has already closed, A is
        // finished, or failed with null when A is closed too.
        if (pipe.controlB == null) {
            pipe.controlA.setReadEnabled(false);
            pipe.controlA.setWriteEnabled(false);
            if (pipe.bClosed) {
                if (pipe.aClosed) {
                    pipe.controlA.fail(null);
                } else {
                    pipe.controlA.finish();
                }
            }
        } else {
            // Once both sides are attached, each starts reading and leaves writing off until data
            // arrives.
            pipe.controlA.setReadEnabled(true);
            pipe.controlA.setWriteEnabled(false);
            pipe.controlB.setReadEnabled(true);
            pipe.controlB.setWriteEnabled(false);
        }
    }

    @Override
    public void onReadable(final ReadableByteChannel channel) throws IOException {
        if (pipe.controlA != null && pipe.controlB != null && !pipe.aClosed) {
            pipe.aReadEnabled = false;
            // Free space is capacity minus fill; e.g. capacity 10, abReadCount 25 and abWriteCount
            // 19 leave 4 bytes.
            final int bytesAvailable = capacity - (pipe.abReadCount - pipe.abWriteCount);
            if (bytesAvailable != 0) {
                final int offset = pipe.abReadCount & pipe.mask;
                // The read stops at the array end: with size 16 and abReadCount 30 the offset is
                // 14, so at most 2 bytes go in now and the rest wraps on a later call.
                final int bytesContiguous = Math.min(bytesAvailable, pipe.mask + 1 - offset);
                ((Buffer) pipe.abFillView).limit(offset + bytesContiguous);
                ((Buffer) pipe.abFillView).position(offset);
                // The limit is set before the position because Buffer.position rejects a value
                // above the current limit.
                final int bytesRead = channel.read(pipe.abFillView);
                // On 0 or -1 nothing is passed to either control, and aReadEnabled stays false.
                if (bytesRead > 0) {
                    pipe.abReadCount += bytesRead;
                    if (pipe.abReadCount - pipe.abWriteCount < capacity) {
                        pipe.aReadEnabled = true;
                    }
                    pipe.bWriteEnabled = true;
                    pipe.controlA.setReadEnabled(pipe.aReadEnabled);
                    pipe.controlB.setWriteEnabled(pipe.bWriteEnabled);
                }
            } else {
                // A full ring leaves A's reads off until B drains bytes and re-enables them.
                pipe.controlA.setReadEnabled(pipe.aReadEnabled);
            }
        }
    }

    @Override
    public boolean handleReadError(final IOException ex) {
        return false;
    }

    @Override
    public void onWritable(final WritableByteChannel channel) throws IOException {
        if (pipe.controlA != null && pipe.controlB != null) {
            pipe.aWriteEnabled = false;
            final int bytesAvailable = pipe.baReadCount - pipe.baWriteCount;
            if (bytesAvailable != 0) {
                final int offset = pipe.baWriteCount & pipe.mask;
                final int bytesContiguous = Math.min(bytesAvailable, pipe.mask + 1 - offset);
                ((Buffer) pipe.baDrainView).limit(offset + bytesContiguous);
                ((Buffer) pipe.baDrainView).position(offset);
                final int bytesWritten = channel.write(pipe.baDrainView);
                if (bytesWritten > 0) {
                    pipe.baWriteCount += bytesWritten;
                    // Bytes left, such as the part past the array end, keep A's writing on.
                    if (pipe.baReadCount - pipe.baWriteCount > 0) {
                        pipe.aWriteEnabled = true;
                    }
                    pipe.controlA.setWriteEnabled(pipe.aWriteEnabled);
                    // Once B is closed and the ba ring is empty, A is finished. B's reads stay off
                    // in both cases.
                    if (pipe.bClosed) {
                        if (!pipe.aWriteEnabled) {
                            pipe.controlA.finish();
                            pipe.controlB.setReadEnabled(false);
                        }
                        pipe.bReadEnabled = false;
                        pipe.controlB.setReadEnabled(false);
                    } else {
                        // The write freed space in the ba ring, so B may read again.
                        pipe.bReadEnabled = true;
                        pipe.controlB.setReadEnabled(pipe.bReadEnabled);
                    }
                }
            } else {
                pipe.controlA.setWriteEnabled(pipe.aWriteEnabled);
            }
        }
    }

    @Override
    public boolean handleWriteError(final IOException ex) {
        return false;
    }

    @Override
    public void onShutdown(final SessionAction action, final Exception reason) {
        // If the ab ring is already empty, B is finished now; otherwise B's onWritable finishes it
        // after draining. CLOSE_WRITE and MIGRATE change nothing.
        if (action == SessionAction.CLOSE_READ || action == SessionAction.CLOSE_BOTH) {
            pipe.aClosed = true;
            if (pipe.abReadCount == pipe.abWriteCount) {
                if (pipe.controlB != null) {
                    pipe.controlB.finish();
                }
                pipe.aReadEnabled = false;
                pipe.controlA.setReadEnabled(false);
            }
        } else if (action == SessionAction.TERMINATE) {
            pipe.aClosed = true;
            pipe.bClosed = true;
            if (pipe.controlB != null) {
                pipe.controlB.fail(reason);
            }
        }
    }

}
