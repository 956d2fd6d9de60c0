/*
 * Wraps the socket's channel so that after onRead, handleKey can check eof for end of stream and
 * compare a thrown exception with readError to tell channel errors from callback errors.
 */
package net.socket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

class TrackingReadChannel implements ReadableByteChannel {
    
    private final NioSocket owner;
	private final ReadableByteChannel channel;
	boolean eof;
	IOException readError;
	
	public TrackingReadChannel(NioSocket owner, ReadableByteChannel channel) {
		this.owner = owner;
		this.channel = channel;
		this.eof = false;
		this.readError = null;
	}

	@Override
	public void close() {
		// Closing through this wrapper requests an immediate close of the owning socket.
		owner.scheduleClose(true);
	}

	@Override
	public boolean isOpen() {
		return channel.isOpen();
	}

	@Override
	public int read(ByteBuffer dst) throws IOException {
		try {
			final int n;
			if (channel.isOpen()) {
				n = channel.read(dst);
			} else {
				// A closed channel reads as end of stream.
				n = -1;
			}
			if (n < 0) {
				eof = true;
			}
			return n;
		} catch (final IOException e) {
			readError = e;
			throw e;
		}
	}
}
