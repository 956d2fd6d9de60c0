/*
 * Relays B's side with the rings swapped: onReadable fills the ba ring from B's channel, and
 * onWritable drains the ab ring to B's channel. B's own read or write flag is cleared before each
 * transfer and restored only if space or data remains. A's opposite flag is raised, so A drains
 * the new bytes or resumes reading. TERMINATE from either side closes both directions and fails
 * the peer with the given reason.
 */
package pipe;

import net.socket.FlowControl;
import net.socket.SessionAction;
import net.socket.StreamListener;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

class PipeEndpointB implements StreamListener {

    final DuplexPipe pipe;
    private final int capacity;

    PipeEndpointB(final DuplexPipe pipe, final int capacity) {
        this.pipe = pipe;
        this.capacity = capacity;
    }

    @Override
    public void onAttach(final FlowControl flowControl, final Object session) {
        pipe.controlB = flowControl;
        // Until A attaches, B stays idle; if A has already closed, B is finished, or failed with
        // null when B has closed as well.
        if (pipe.controlA == null) {
            pipe.controlB.setReadEnabled(false);
            pipe.controlB.setWriteEnabled(false);
            if (pipe.aClosed) {
                if (pipe.bClosed) {
                    pipe.controlB.fail(null);
                } else {
                    pipe.controlB.finish();
                }
            }
        } else {
            pipe.controlA.setReadEnabled(true);
            pipe.controlA.setWriteEnabled(false);
            pipe.controlB.setReadEnabled(true);
            pipe.controlB.setWriteEnabled(false);
        }
    }

    @Override
    public void onReadable(final ReadableByteChannel channel) throws IOException {
        // bClosed stops new reads from B, though ba bytes already buffered still drain to A.
        if (pipe.controlA != null && pipe.controlB != null && !pipe.bClosed) {
            pipe.bReadEnabled = false;
            // E.g. capacity 8 with baReadCount 12 and baWriteCount 4 gives 0 free bytes, so the
            // else branch leaves B's reads off.
            final int bytesAvailable = capacity - (pipe.baReadCount - pipe.baWriteCount);
            if (bytesAvailable != 0) {
                final int offset = pipe.baReadCount & pipe.mask;
                // E.g. size 8 and baReadCount 13 give offset 5 and at most 3 contiguous bytes
                // before the wrap.
                final int bytesContiguous = Math.min(bytesAvailable, pipe.mask + 1 - offset);
                ((Buffer) pipe.baFillView).limit(offset + bytesContiguous);
                ((Buffer) pipe.baFillView).position(offset);
                final int bytesRead = channel.read(pipe.baFillView);
                if (bytesRead > 0) {
                    pipe.baReadCount += bytesRead;
                    if (pipe.baReadCount - pipe.baWriteCount < capacity) {
                        pipe.bReadEnabled = true;
                    }
                    // New bytes in the ba ring give A something to write.
                    pipe.aWriteEnabled = true;
                    pipe.controlB.setReadEnabled(pipe.bReadEnabled);
                    pipe.controlA.setWriteEnabled(pipe.aWriteEnabled);
                }
            } else {
                pipe.controlB.setReadEnabled(pipe.bReadEnabled);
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
            pipe.bWriteEnabled = false;
            // The ab fill level is what B can write out.
            final int bytesAvailable = pipe.abReadCount - pipe.abWriteCount;
            if (bytesAvailable != 0) {
                final int offset = pipe.abWriteCount & pipe.mask;
                final int bytesContiguous = Math.min(bytesAvailable, pipe.mask + 1 - offset);
                ((Buffer) pipe.abDrainView).limit(offset + bytesContiguous);
                ((Buffer) pipe.abDrainView).position(offset);
                final int bytesWritten = channel.write(pipe.abDrainView);
                if (bytesWritten > 0) {
                    pipe.abWriteCount += bytesWritten;
                    // Data still pending, e.g. after a partial write, keeps B's writing on.
                    if (pipe.abReadCount - pipe.abWriteCount > 0) {
                        pipe.bWriteEnabled = true;
                    }
                    pipe.controlB.setWriteEnabled(pipe.bWriteEnabled);
                    // Once A is closed and the ab ring is empty, B is finished. A's reads stay off
                    // in both cases.
                    if (pipe.aClosed) {
                        if (!pipe.bWriteEnabled) {
                            pipe.controlB.finish();
                            pipe.controlA.setReadEnabled(false);
                        }
                        pipe.aReadEnabled = false;
                        pipe.controlA.setReadEnabled(false);
                    } else {
                        // The write freed ab space, so A may read again.
                        pipe.aReadEnabled = true;
                        pipe.controlA.setReadEnabled(pipe.aReadEnabled);
                    }
                }
            } else {
                // With nothing buffered, B's write interest goes off until A's onReadable adds
                // bytes.
                pipe.controlB.setWriteEnabled(pipe.bWriteEnabled);
            }
        }
    }

    @Override
    public boolean handleWriteError(final IOException ex) {
        return false;
    }

    @Override
    public void onShutdown(final SessionAction action, final Exception reason) {
        // With the ba ring empty, A is finished at once; otherwise A's onWritable finishes it
        // after the last bytes go out.
        if (action == SessionAction.CLOSE_READ || action == SessionAction.CLOSE_BOTH) {
            pipe.bClosed = true;
            if (pipe.baReadCount == pipe.baWriteCount) {
                if (pipe.controlA != null) {
                    pipe.controlA.finish();
                }
                pipe.bReadEnabled = false;
                pipe.controlB.setReadEnabled(false);
            }
        } else if (action == SessionAction.TERMINATE) {
            // Terminate marks both sides closed and fails A with the given reason if A is
            // attached.
            pipe.aClosed = true;
            pipe.bClosed = true;
            if (pipe.controlA != null) {
                pipe.controlA.fail(reason);
            }
        }
    }

}
