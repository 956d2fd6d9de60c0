/*
 * Wraps the socket's channel and records writeError, so only exceptions from the channel itself
 * are offered to handleWriteError.
 */
package net.socket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

class TrackingWriteChannel implements WritableByteChannel {

	private final NioSocket owner;
	private final WritableByteChannel channel;
	IOException writeError;

	public TrackingWriteChannel(NioSocket owner, WritableByteChannel channel) {
		this.owner = owner;
		this.channel = channel;
		this.writeError = null;
	}

	@Override
	public void close() {
		// Closing requests a graceful close of the owning socket instead of closing the channel
		// directly.
		owner.scheduleClose(false);
	}

	@Override
	public boolean isOpen() {
		return channel.isOpen();
	}

	@Override
	public int write(ByteBuffer src) throws IOException {
		try {
			return channel.write(src);
		} catch (final IOException e) {
			writeError = e;
			throw e;
		}
	}
}
