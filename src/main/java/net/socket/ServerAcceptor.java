/*
 * Accepts incoming TCP connections on a non-blocking server channel and passes each one to
 * onAccepted. The first register opens the channel, applies options, binds it and reports the
 * bound address through onBound. Later registrations cancel the old key and register the same
 * bound channel again. Each acceptable key accepts one connection. close closes the channel, and
 * release also cancels the key and calls onClosed.
 */
package net.socket;

import net.SelectorHandler;
import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

/**
 * An abstract superclass for acceptor sockets.
 */
public abstract class ServerAcceptor extends SelectorHandler implements Closeable {
	private final InetAddress address;
	private final int port;
	private final InetSocketAddress localAddress;
	private SelectionKey selectionKey;
	private ServerSocketChannel serverChannel;
	private final int receiveBufferSize;
	private final int sendBufferSize;
	private boolean ownsChannel;

	/**
	 * Constructs an acceptor that accepts connections from clients on a specified port.
	 *
	 * @param port
	 *            the local port number (use zero to get a random ephemeral port number)
	 */
	protected ServerAcceptor(final int port) {
		// A null address binds to the wildcard address; port zero lets the system choose.
		this(null, port, null, -1, -1);
	}

	private ServerAcceptor(final InetAddress address, final int port, final InetSocketAddress localAddress, final int receiveBufferSize, final int sendBufferSize) {
		this.address = address;
		this.port = port;
		this.localAddress = localAddress;
		selectionKey = null;
		serverChannel = null;
		this.receiveBufferSize = receiveBufferSize;
		this.sendBufferSize = sendBufferSize;
		ownsChannel = true;
	}

	@Override
	public final void close() {
		try {
			// Before any register the channel is null, and the resulting exception is ignored
			// here.
			serverChannel.close();
		} catch (final Throwable t) {
		}
		markClosed(true);
	}

	@Override
	protected final void register(final Selector selector) throws IOException {
		// Only one key is kept; a stale registration is cancelled before a new one replaces it.
		if (selectionKey != null) {
			try {
				selectionKey.cancel();
			} catch (final Throwable t) {
			}
		}
		// create a non-blocking socket channel
		if (serverChannel == null) {
			serverChannel = ServerSocketChannel.open();
			serverChannel.configureBlocking(false);
			try {
				if (receiveBufferSize > 0) {
					serverChannel.socket().setReceiveBufferSize(receiveBufferSize);
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			// Socket options are applied before bind so they affect the listening socket.
			serverChannel.socket().setReuseAddress(true);
			// The bind target is chosen in order: an explicit localAddress, then address plus
			// port, then the wildcard address with port.
			serverChannel.socket().bind(localAddress == null ? ( address == null ? new InetSocketAddress(port) : new InetSocketAddress(address, port) ) : localAddress);
			// The actual bound address is reported, so with port 0 it carries the assigned
			// ephemeral port.
			onBound((InetSocketAddress) serverChannel.socket().getLocalSocketAddress());
		}
		// register interest in accepting incoming connections
		selectionKey = serverChannel.register(selector, SelectionKey.OP_ACCEPT, this);
	}

	@Override
	protected final void handleKey(final SelectionKey key) {
		// Keys from an earlier, cancelled registration are ignored.
		if (key == selectionKey) {
			final boolean acceptable = key.isAcceptable();
			try {
				if (acceptable) {
					// accept the new client connection
					final SocketChannel channel = serverChannel.accept();
					try {
						// The send buffer size is applied to each accepted client socket, not the
						// server socket.
						if (sendBufferSize > 0) {
							channel.socket().setSendBufferSize(sendBufferSize);
						}
					} catch (final Exception e) {
						e.printStackTrace();
					}
					// A non-blocking accept returns null when no connection is pending, and then
					// onAccepted is skipped.
					if (channel != null) {
						onAccepted(channel);
					}
				}
			} catch (final Throwable t) {
				// Errors, including those thrown by onAccepted, are printed and swallowed so the
				// acceptor keeps running.
				t.printStackTrace();
			}
		}
	}

	@Override
	protected final void release() {
		if (ownsChannel) {
			final ServerSocketChannel serverChannel = this.serverChannel;
			if (serverChannel != null) {
				try {
					serverChannel.close();
				} catch (final Throwable t) {
				}
			}
		}
		if (selectionKey != null) {
			try {
				selectionKey.cancel();
			} catch (final Throwable t) {
			}
			selectionKey = null;
		}
		// onClosed runs after the channel and key are released.
		onClosed();
	}

	/**
	 * Called when the local socket is bound.
	 */
	protected abstract void onBound(InetSocketAddress localAddress);

	/**
	 * Called when a new client has connected.
	 */
	protected abstract void onAccepted(final SocketChannel clientChannel) throws IOException, KeyManagementException, NoSuchAlgorithmException;

	/**
	 * Called when this acceptor has been closed.
	 */
	protected abstract void onClosed();
}
