package net.socket;

import app.scheduler.DelayedTask;
import net.SelectorHandler;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An abstract superclass for client-side sockets (connected client sockets or server endpoint sockets).
 */
public abstract class NioSocket extends SelectorHandler {
	
	private static final AtomicInteger nextId = null;
	
	private final String host;
	private final InetAddress localInetAddress;
	private final int port;
	final private InetSocketAddress localSocketAddress;
	private final DelayedTask closeTask;
	/**
	 * Package-visible so that CloseHandler can close the socket directly.
	 */
	SocketChannel channel;
	private volatile SelectionKey key;
	private boolean connected;
	/**
	 * ReadOpen and writeOpen track each half of the connection, and the socket is fully closed
	 * once both are false. Closing requests an immediate close from any thread. Failure is the
	 * cause handed to onClose.
	 */
	volatile boolean readOpen;
	volatile boolean writeOpen;
	volatile boolean closing;
	volatile Exception failure;
	/**
	 * Mirrors the ops wanted on key. It is kept while unregistered so that register() can reapply
	 * it.
	 */
	private volatile int interestOps;
	private final int receiveBufferSize;
	private final int sendBufferSize;
	private boolean ownsChannel;
	private TrackingReadChannel readTracker;
	private TrackingWriteChannel writeTracker;

	/**
	 * Constructs a client that can connect to the specified host and port.
	 *
	 * @param host
	 *            the name of the host to which to connect
	 * @param port
	 *            the port to which to connect (1 to 65535)
	 * @throws NullPointerException
	 *             if {@code host} is {@code null}
	 * @throws IllegalArgumentException
	 *             if {@code port} is out of range
	 */
	protected NioSocket(final String host, final int port) {
		// Host and port are checked before the delegated constructor body runs.
		this(null, null, (String) requireNonNull(host), checkPort(port), -1, -1);
	}

	/**
	 * Constructs a client that can connect to the specified host and port.
	 *
	 * @param host
	 *            the name of the host to which to connect
	 * @param port
	 *            the port to which to connect (1 to 65535)
	 * @param receiveBufferSize
	 *            the socket receive buffer size; non-positive for the default
	 * @param sendBufferSize
	 *            the socket send buffer size; non-positive for the default
	 * @throws NullPointerException
	 *             if {@code host} is {@code null}
	 * @throws IllegalArgumentException
	 *             if {@code port} is out of range
	 */
	protected NioSocket(final String host, final int port, int receiveBufferSize, int sendBufferSize) {
		this(null, null, (String) requireNonNull(host), checkPort(port), receiveBufferSize, sendBufferSize);
	}

	/**
	 * With host null, the target is localInetAddress:port, or localSocketAddress when
	 * localInetAddress is also null.
	 */
	private NioSocket(final InetSocketAddress localSocketAddress, final InetAddress localInetAddress, final String host, final int port, final int receiveBufferSize, final int sendBufferSize) {
		this.host = host;
		this.localInetAddress = localInetAddress;
		this.port = port;
		this.localSocketAddress = localSocketAddress;
		closeTask = new CloseHandler(this);
		channel = null;
		key = null;
		connected = false;
		readOpen = true;
		writeOpen = true;
		closing = false;
		failure = null;
		interestOps = 0;
		this.receiveBufferSize = receiveBufferSize;
		this.sendBufferSize = sendBufferSize;
		ownsChannel = true;
	}

	private static Object requireNonNull(final Object o) {
		if (o == null) {
			throw new NullPointerException();
		}
		return o;
	}
	
	private static int checkPort(final int port) {
		// Accepts 1 to 65535. Zero is refused because a connect target needs a real port.
		if (port<=0 || port>0xFFFF) {
			throw new IllegalArgumentException();
		}
		return port;
	}

	/**
	 * Creates a client for an existing SocketChannel.
	 *
	 * @param channel
	 *            the socket
	 */
	protected NioSocket(final SocketChannel channel) {
		// The trackers are built here because register() opens no new channel when one is already
		// given.
		host = null;
		localInetAddress = null;
		port = 0;
		localSocketAddress = null;
		closeTask = new CloseHandler(this);
		this.channel = channel;
		readTracker = new TrackingReadChannel(this, channel);
		writeTracker = new TrackingWriteChannel(this, channel);
		key = null;
		connected = false;
		readOpen = true;
		writeOpen = true;
		closing = false;
		failure = null;
		interestOps = 0;
		receiveBufferSize = -1;
		sendBufferSize = -1;
		ownsChannel = true;
	}

	@Override
	protected final void register(final Selector selector) {
		try {
			boolean connect;
			if (channel == null) {
				channel = SocketChannel.open();
				try {
					if (receiveBufferSize > 0) {
						channel.socket().setReceiveBufferSize(receiveBufferSize);
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
				try {
					if (sendBufferSize > 0) {
						channel.socket().setSendBufferSize(sendBufferSize);
					}
				} catch (final Exception e) {
					e.printStackTrace();
				}
				readTracker = new TrackingReadChannel(this, channel);
				writeTracker = new TrackingWriteChannel(this, channel);
				channel.configureBlocking(false);
				// Connect returns true only if the connection completed at once. Otherwise
				// OP_CONNECT is awaited.
				connect = channel.connect((host==null ? (localInetAddress == null ? localSocketAddress : new InetSocketAddress(localInetAddress, port) ) : new InetSocketAddress(host, port)));
			} else {
				// A supplied channel must be made non-blocking before it can be registered with a
				// selector.
				channel.configureBlocking(false);
				connect = channel.isConnected();
			}
			if (!connect) {
				interestOps |= SelectionKey.OP_CONNECT;
			} else {
				interestOps &= ~SelectionKey.OP_CONNECT;
			}
			// The old key is cancelled before registering the channel with the new selector.
			if (key != null) {
				try {
					key.cancel();
				} catch (final Throwable t) {
				}
			}
			key = channel.register(selector, interestOps, this);
			// The connected flag makes onConnect fire once, even if register() runs again.
			if (connect && !connected) {
				connected = true;
				onConnect((InetSocketAddress) channel.socket().getLocalSocketAddress(), (InetSocketAddress) channel.socket().getRemoteSocketAddress());
			}
		} catch (final Exception e) {
			handleError(e);
		}
	}

	@Override
	protected final void handleKey(final SelectionKey key) {
		int ready = 0;
		try {
			// A key cancelled by a concurrent close reads as no ops ready, so nothing below runs.
			ready = key.readyOps();
		} catch (final CancelledKeyException e) {
		}
		if ((ready & SelectionKey.OP_CONNECT) != 0) {
			if (!connected) {
				// finish the connect
				try {
					// FinishConnect may return false while the connect is still pending.
					// OP_CONNECT then stays set, and the next readiness retries.
					if (channel.finishConnect()) {
						connected = true;
						interestOps &= ~SelectionKey.OP_CONNECT;
						if (key != null) {
							key.interestOps(interestOps);
						}
						onConnect((InetSocketAddress) channel.socket().getLocalSocketAddress(), (InetSocketAddress) channel.socket().getRemoteSocketAddress());
					}
				} catch (final Exception e) {
					handleError(e);
				}
			} else {
				interestOps &= ~SelectionKey.OP_CONNECT;
				if (key != null) {
					key.interestOps(interestOps);
				}
			}
		}
		if ((ready & SelectionKey.OP_READ) != 0) {
			// read all available bytes
			if (readOpen) {
				try {
					onRead(readTracker);
					// The tracker sets eof when a read returns -1, and reading then stops for
					// good.
					if (readTracker.eof) {
						readOpen = false;
						interestOps &= ~SelectionKey.OP_READ;
						if (key != null) {
							key.interestOps(interestOps);
						}
						// If the write half was already closed, end-of-stream completes the full
						// close.
						if (!writeOpen) {
							try {
								channel.socket().close();
							} catch (final Throwable t) {
							}
							markClosed(false);
						}
						onClose(writeOpen ? SessionAction.CLOSE_READ : SessionAction.CLOSE_BOTH, null);
					}
				} catch (final Exception e) {
					try {
						// Only the exact IOException recorded by the tracker may be forgiven by
						// handleReadError. It is then cleared so that a later exception cannot
						// match it. Any other exception, or a refusal, terminates the connection.
						if ((e == readTracker.readError) && handleReadError((IOException) e)) {
							readTracker.readError = null;
						} else {
							handleError(e);
						}
					} catch (final Exception e1) {
						handleError(e1);
					}
				}
			}
		}
		if ((ready & SelectionKey.OP_WRITE) != 0) {
			// write all available bytes
			if (writeOpen) {
				try {
					onWrite(writeTracker);
				} catch (final Exception e) {
					try {
						// This follows the same rule as reads, using the write tracker's recorded
						// error.
						if ((e == writeTracker.writeError) && handleWriteError((IOException) e)) {
							writeTracker.writeError = null;
						} else {
							handleError(e);
						}
					} catch (final Exception e1) {
						handleError(e1);
					}
				}
			}
		}
	}

	void handleError(final Exception e) {
		// Runs at most once per connection, and errors after both halves close are ignored. An
		// exception from onClose goes to handleFailure, and markClosed still runs.
		if (readOpen || writeOpen) {
			// a fatal error has occurred
			readOpen = false;
			writeOpen = false;
			try {
				channel.socket().close();
			} catch (final Throwable t) {
			}
			try {
				onClose(SessionAction.TERMINATE, e);
			} catch (final Exception e1) {
				try {
					handleFailure(e1);
				} catch (final Throwable t) {
				}
			}
			markClosed(false);
		}
	}

	@Override
	protected final void release() {
		if (ownsChannel) {
			final SocketChannel channel = this.channel;
			if (channel != null) {
				try {
					channel.close();
				} catch (final Throwable t) {
				}
			}
		}
		if (key != null) {
			try {
				key.cancel();
			} catch (final Throwable t) {
			}
			key = null;
		}
	}

	/**
	 * @param enabled
	 *            true to deliver read events to the caller's thread, false otherwise
	 */
	public final void setReadEnabled(final boolean enabled) {
		// Reading cannot be re-enabled once the read half is closed. Enabling wakes the selector,
		// because a select already in progress does not see changed interest ops.
		final boolean enable = enabled & readOpen;
		if (enable != ((interestOps & SelectionKey.OP_READ) != 0)) {
			if (enable) {
				interestOps |= SelectionKey.OP_READ;
			} else {
				interestOps &= ~SelectionKey.OP_READ;
			}
			if (key != null) {
				try {
					key.interestOps(interestOps);
					if (enable) {
						wakeUp();
					}
				} catch (final CancelledKeyException e) {
				}
			}
		}
	}

	/**
	 * @param enabled
	 *            true to deliver write events to the caller's thread, false otherwise
	 */
	public final void setWriteEnabled(final boolean enabled) {
		// Writing cannot be re-enabled after the write half closes, and enabling wakes the
		// selector.
		final boolean enable = enabled & writeOpen;
		if (enable != ((interestOps & SelectionKey.OP_WRITE) != 0)) {
			if (enable) {
				interestOps |= SelectionKey.OP_WRITE;
			} else {
				interestOps &= ~SelectionKey.OP_WRITE;
			}
			if (key != null) {
				try {
					key.interestOps(interestOps);
					if (enable) {
						wakeUp();
					}
				} catch (final CancelledKeyException e) {
				}
			}
		}
	}

	/**
	 * Can be called from any thread.
	 *
	 * @param immediate
	 *            true to close both directions immediately and discard queued output, false to close the write direction after writing all queued output
	 */
	public final void scheduleClose(final boolean immediate) {
		// A non-immediate close leaves closing unset, so the close task shuts only the write half.
		// The close itself always runs on the scheduler.
		if (immediate) {
			closing = true;
		}
		scheduler.schedule(closeTask);
	}

	/**
	 * Can be called from any thread.
	 *
	 * @param cause
	 *            the cause of immediate failure
	 */
	public final void fail(final Exception cause) {
		// Failure is set before scheduling so that the close task hands it to onClose.
		closing = true;
		failure = cause;
		scheduler.schedule(closeTask);
	}

	/**
	 * Callback for when the connection is lost.
	 *
	 * @param action
	 *            the "graceful" action that caused the close
	 * @param cause
	 *            the reason the connection was closed, or null for a graceful close
	 */
	protected abstract void onClose(SessionAction action, Exception cause);

	/**
	 * Callback when a connection has been established.
	 */
	protected abstract void onConnect(InetSocketAddress local, InetSocketAddress remote);

	/**
	 * Callback to read more data. When no more data is available, use {@link #setReadEnabled(boolean)} to disable reading.
	 *
	 * @param driverChannel
	 *            the channel from which to read the data
	 * @throws IOException
	 *             if there is a read error
	 */
	protected abstract void onRead(ReadableByteChannel driverChannel) throws IOException;

	/**
	 * Callback when a read error occurs. If this method returns true, the error is treated as handled; if false, the connection will be forcibly closed.
	 *
	 * @param cause
	 *            the exception to handle
	 * @return true if "handled"
	 */
	protected abstract boolean handleReadError(final IOException cause);

	/**
	 * Callback to write more data. When no more data needs to be written, use {@link #setWriteEnabled(boolean)} to disable writing.
	 *
	 * @param driverChannel
	 *            the channel to which to write the data
	 * @throws IOException
	 *             if there is a write error
	 */
	protected abstract void onWrite(WritableByteChannel driverChannel) throws IOException;

	/**
	 * Callback when a write error occurs. If this method returns true, the error is treated as handled; if false, the connection will be forcibly closed.
	 *
	 * @param cause
	 *            the exception to handle
	 * @return true if "handled"
	 */
	protected abstract boolean handleWriteError(final IOException cause);
}
