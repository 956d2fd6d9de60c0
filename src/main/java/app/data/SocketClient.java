/*
 * Builds RTMP sessions for StreamClient. createUrlSession opens an outgoing socket that publishes,
 * and createSession starts a server whose accepted sockets each play. In both cases an RtmpLink
 * sits between the non-blocking socket and an RtmpPublisher stream. Incoming bytes are buffered
 * and parsed by the stream's readChunks, and the stream's output queue is drained to the socket
 * while write interest is on. The stream's onStart hooks the link to the session's output through
 * a RangeRequest, and the link reports the end once, to the publisher's callback or to the
 * server's listener.
 */
package app.data;

import app.ratelimit.RateLimiter;
import app.scheduler.TaskRunner;
import bytes.ByteSlice;
import cast.credentials.DeviceCredentials;
import codec.AudioCodec;
import codec.AudioFormat;
import config.TargetRule;
import holder.Cell;
import media.MediaSession;
import media.stream.RangeRequest;
import media.stream.StreamScheduler;
import net.ConnectionManager;
import net.NetAddresses;
import net.SelectorHandler;
import net.socket.ListenerNioSocket;
import net.socket.ServerAcceptor;
import net.socket.FlowControl;
import net.socket.SessionAction;
import net.socket.StreamListener;
import rtmp.AacProfile;
import rtmp.AudioStream;
import rtmp.ChannelLayout;
import rtmp.ChunkSink;
import streams.StreamPair;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Arrays;

/**
 * The StreamClient whose sessions speak RTMP: a publisher to an ingest server (connectUrl) and a
 * server that players pull the stream from (connectTo). Both send the session's output as AAC and
 * H.264 in AVC packets.
 */
public class SocketClient extends StreamClient {
	private final AacProfile profile;
	private final int sampleRate;
	private final ChannelLayout layout;

	public SocketClient(final String label, final ConnectionManager connection, final TargetRule audioRule, final AacProfile profile, final int sampleRate, final ChannelLayout layout, final InputStream idleFlv, final RateLimiter meter) {
		// The AAC settings are kept for every RtmpPublisher made later, which passes them on to
		// AudioStream.
		super(label, connection, AudioFormat.AAC_48K_STEREO, audioRule, idleFlv, AudioFormat.MP3_48K_STEREO, null, meter);
		this.profile = profile;
		this.sampleRate = sampleRate;
		this.layout = layout;
	}

	@Override
	protected void loadFlv(final TaskRunner scheduler, final InputStream flvData, final MediaSession sink) {
		try {
			FlvDemuxer.demux(scheduler, flvData, StreamPair.wrap(sink), false, false);
		} catch (final IOException e) {
			// The checked error is rethrown unchecked because the overridden method declares no
			// IOException.
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Hands the receiver's credentials to the headset discovery.
	 */
	public final void setCredentials(final DeviceCredentials credentials, final int port) {
		startDiscovery(credentials, port);
	}

	@Override
	protected SelectorHandler createSession(final ConnectionManager connection, final StreamScheduler session, final int port, final String url, final String app, final String streamId, final Cell<ConnectionHandle> handle, final ConnectionListener listener) {
		final RtmpServer server = new RtmpServer(session, port, url, app, listener);
		// Set before the server is returned, so closing handle.value stops this server.
		handle.value = server;
		return server;
	}

	/**
	 * StreamClient.connectUrl hands in host[:port] split, then the tcUrl, app and stream key.
	 */
	@Override
	protected SelectorHandler createUrlSession(final ConnectionManager connection, final StreamScheduler session, final String host, final int port, final String tcUrl, final String app, final String streamKey, final Cell<ConnectionHandle> handle, final ConnectCallback callback) {
		final ListenerNioSocket socket = new ListenerNioSocket(host, port);
		final RtmpLink link = new RtmpLink(session, socket, callback, null, host + ":" + port);
		// The initiator queues C0 and C1 at once; the link only raises write interest until the
		// socket is registered.
		link.stream = new RtmpPublisher(link, true, tcUrl, app, streamKey);
		// The listener is set only after link.stream exists, since every link callback uses the
		// stream.
		socket.setListener(link);
		handle.value = link;
		// The socket, not the link, is returned as the SelectorHandler; the link reaches the
		// caller through handle.value.
		return socket;
	}

	/**
	 * The RTMP side of one socket: its bytes go through the codec, its output queue to the socket.
	 * A publisher reports to callback, a player of the server to listener.
	 */
	private static final class RtmpLink implements StreamListener, ChunkSink, ConnectionHandle {
		private final StreamScheduler session;
		private final ListenerNioSocket socket;
		private final ConnectCallback callback;
		private final ConnectionListener listener;
		private final String address;
		/**
		 * Set right after construction by both builders of a link, before its socket is
		 * registered.
		 */
		AudioStream stream;
		private RangeRequest request;
		/**
		 * Holds unparsed input. It grows by doubling when full, or to the size readChunks asks
		 * for, and never shrinks.
		 */
		private byte[] in = new byte[4096];
		private int inLength;
		/**
		 * The bytes of one polled queue entry still being written; null when nothing is in flight.
		 */
		private ByteBuffer out;
		/**
		 * Volatile so that onShutdown sees a close() made on another thread; it marks an end that
		 * this side asked for.
		 */
		private volatile boolean closed;
		/**
		 * Guards onShutdown so the end is reported only once.
		 */
		private boolean ended;

		RtmpLink(final StreamScheduler session, final ListenerNioSocket socket, final ConnectCallback callback, final ConnectionListener listener, final String address) {
			this.session = session;
			this.socket = socket;
			this.callback = callback;
			this.listener = listener;
			this.address = address;
		}

		@Override
		public void flush() {
			// Only raises write interest; onWritable then drains the output queue.
			socket.setWriteEnabled(true);
		}

		@Override
		public void close() {
			closed = true;
			// closed is set first, so the shutdown that follows is not taken as the server hanging
			// up.
			socket.scheduleClose(true);
		}

		/**
		 * The publish or play was answered: the session's output goes to the stream from now on,
		 * the idle loop until the headset's picture is there.
		 */
		void onStart() {
			// Kept so onShutdown can cancel it.
			request = session.request(AudioCodec.AVCC, AudioFormat.AAC_48K_STEREO, stream);
			request.start(ScreenHost.WAITING).end(ScreenHost.WAITING);
			request.select(ScreenHost.QUEST, false);
			// A null callback marks a link made by RtmpServer, which reports to the listener
			// instead.
			if (callback != null) {
				callback.onConnected();
			} else {
				listener.onPlayerPlaying(address);
			}
		}

		@Override
		public void onAttach(final FlowControl flowControl, final Object addresses) {
			socket.setReadEnabled(true);
		}

		@Override
		public void onReadable(final ReadableByteChannel channel) throws IOException {
			while (true) {
				// A full buffer doubles before the next read: 4096 bytes become 8192.
				if (inLength == in.length) {
					in = Arrays.copyOf(in, in.length * 2);
				}
				final int n = channel.read(ByteBuffer.wrap(in, inLength, in.length - inLength));
				// 0 means no more bytes for now and -1 the end of stream; both leave the loop.
				if (n <= 0) {
					break;
				}
				inLength += n;
				// readChunks returns the bytes it took, or minus the bytes it needs before it can
				// go on; the tail it left waits for more.
				int used = 0;
				int taken;
				// Parses as many whole pieces as the buffer holds; the loop ends on 0 or a
				// negative need.
				while ((taken = stream.readChunks(in, used, inLength - used)) > 0) {
					used += taken;
				}
				inLength -= used;
				// Moves the unparsed tail to the front: with 100 bytes held and 60 taken, the last
				// 40 become bytes 0 to 39.
				System.arraycopy(in, used, in, 0, inLength);
				// A readChunks result of -6000 on a 4096-byte buffer grows it to 6000, so the
				// awaited piece fits once later reads fill it.
				if (-taken > in.length) {
					in = Arrays.copyOf(in, -taken);
				}
			}
			// Starts the stream once a player's play was answered.
			stream.writeHandshake();
		}

		@Override
		public boolean handleReadError(final IOException ex) {
			return false;
		}

		@Override
		public void onWritable(final WritableByteChannel channel) throws IOException {
			while (true) {
				if (out == null || !out.hasRemaining()) {
					// Each queue entry is an array of slices that goes out as one contiguous
					// buffer.
					final ByteSlice[] slices = (ByteSlice[]) stream.outQueue.poll();
					if (slices == null) {
						out = null;
						// An empty queue turns write interest off until flush raises it again.
						socket.setWriteEnabled(false);
						return;
					}
					int size = 0;
					for (final ByteSlice slice : slices) {
						size += slice.length;
					}
					// Slices of 3 and 5 bytes give one 8-byte array, copied in queue order.
					final byte[] bytes = new byte[size];
					size = 0;
					for (final ByteSlice slice : slices) {
						System.arraycopy(slice.bytes, slice.offset, bytes, size, slice.length);
						size += slice.length;
					}
					out = ByteBuffer.wrap(bytes);
				}
				channel.write(out);
				if (out.hasRemaining()) {
					// A partial write keeps out for the next writable event, so bytes go out in
					// order and none are sent twice.
					return;
				}
			}
		}

		@Override
		public boolean handleWriteError(final IOException ex) {
			return false;
		}

		/**
		 * Reports the end once. The peer's end of stream closes this side too; from a publisher's
		 * ingest it is an error unless this side asked to close.
		 */
		@Override
		public void onShutdown(final SessionAction action, Exception reason) {
			if (action == SessionAction.CLOSE_WRITE) {
				return;
			}
			if (action == SessionAction.CLOSE_READ) {
				socket.scheduleClose(true);
			}
			if (ended) {
				return;
			}
			ended = true;
			if (request != null) {
				// Stops the session's output to this stream; it is null when the play or publish
				// was never answered.
				request.cancel();
			}
			if (callback != null) {
				// An end with no error that this side did not ask for is the ingest hanging up,
				// reported as EOFException. After close() the callback gets null, a clean stop.
				if (reason == null && !closed) {
					reason = new EOFException("Connection closed by the server");
				}
				callback.onFailed(reason);
			} else {
				listener.onPlayerClosed(address, reason);
			}
		}
	}

	/**
	 * The concrete stream: initiator true publishes to an ingest, false answers a player.
	 */
	private final class RtmpPublisher extends AudioStream {
		private final RtmpLink link;

		RtmpPublisher(final RtmpLink link, final boolean initiator, final String tcUrl, final String app, final String streamName) {
			// Reads the enclosing client's profile, sample rate and layout, which is why this
			// class cannot be static.
			super(link, initiator, tcUrl, app, streamName, profile, sampleRate, layout, StreamConstants.videoHeader);
			this.link = link;
		}

		@Override
		protected void onStart() {
			link.onStart();
		}

		@Override
		protected void onStop() {
		}

		/**
		 * The session ended the playout: the connection closes.
		 */
		@Override
		public void finish() {
			link.close();
		}
	}

	/**
	 * The local RTMP server: every accepted socket answers connect, createStream and play, then
	 * gets the session's output.
	 */
	private final class RtmpServer extends ServerAcceptor implements ConnectionHandle {
		private final StreamScheduler session;
		private final String url;
		private final String app;
		private final ConnectionListener listener;
		/**
		 * Set only on a successful bind, so a server that never listened reports onFailed but
		 * never onStopped.
		 */
		private boolean bound;

		RtmpServer(final StreamScheduler session, final int port, final String url, final String app, final ConnectionListener listener) {
			super(port);
			this.session = session;
			this.url = url;
			this.app = app;
			this.listener = listener;
		}

		@Override
		protected void onBound(final InetSocketAddress localAddress) {
			bound = true;
			listener.onListening(localAddress.getHostString(), localAddress.getPort());
		}

		@Override
		protected void onAccepted(final SocketChannel clientChannel) {
			// Each accepted channel gets its own link and stream, with initiator false and no
			// stream name.
			final ListenerNioSocket socket = new ListenerNioSocket(clientChannel);
			final String address = NetAddresses.formatSocketAddress(clientChannel.socket().getRemoteSocketAddress());
			final RtmpLink link = new RtmpLink(session, socket, null, listener, address);
			link.stream = new RtmpPublisher(link, false, url, app, null);
			// Listener and stream are in place before the player is announced and before the
			// socket is registered, so no event reaches a half-built link.
			socket.setListener(link);
			listener.onPlayerConnected(address, link);
			scheduler.register(socket);
		}

		@Override
		protected void onClosed() {
			if (bound) {
				listener.onStopped();
			}
		}

		/**
		 * A bind that fails reports PORT_BUSY when the port was taken; the server is then closed.
		 */
		@Override
		protected boolean handleFailure(final Exception e) {
			listener.onFailed(e, e instanceof BindException);
			return false;
		}
	}
}
