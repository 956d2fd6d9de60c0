/*
 * Accepts connections on the port given to the constructor and wraps each one in a TLS connection
 * that presents the credentials' private key and certificate chain. The decrypted stream goes to a
 * CastChannel built with this server and the peer's remote and local addresses. Every accepted
 * socket is kept in sockets, so onClosed can schedule all of them to close. A bind failure is
 * passed to onPortBusy, and any other failure is printed.
 */
package cast.relay;

import app.tls.TlsConnection;
import cast.credentials.DeviceCredentials;
import codec.AudioCodec;
import codec.AudioFormat;
import crypto.rsa.SingleKeyManager;
import media.MediaSession;
import net.ConnectionManager;
import net.socket.ListenerNioSocket;
import net.socket.ServerAcceptor;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.SocketChannel;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import javax.net.ssl.KeyManager;

/**
 * The receiver the headset casts to: accepts TLS connections on the service port with the
 * credentials' key and certificate, and feeds each mirroring session's frames into the media
 * session that createMediaSession opens.
 */
public abstract class CastServer extends ServerAcceptor {
	protected final ConnectionManager connection;
	private final DeviceCredentials credentials;
	final Set<String> textItems;
	final String subdomain;
	/** The open headset connections; touched on the reactor thread only. */
	final List<ListenerNioSocket> sockets = new ArrayList<ListenerNioSocket>();

	protected CastServer(final ConnectionManager connection, final DeviceCredentials credentials, final Set<String> textItems, final String subdomain, final int port) {
		super(port);
		this.connection = connection;
		this.credentials = credentials;
		this.textItems = textItems;
		this.subdomain = subdomain;
	}

	/**
	 * Opens the session the headset's frames go to: video in the given framing, audio in the given
	 * format. Null refuses the mirroring request.
	 */
	protected abstract MediaSession createMediaSession(SocketAddress sourceAddress, String localIp, AudioCodec videoCodec, AudioFormat audioFormat);

	/**
	 * Called when the port is taken by another program; the receiver is then closed.
	 */
	protected void onPortBusy() {
	}

	@Override
	protected void onBound(final InetSocketAddress localAddress) {
	}

	@Override
	protected void onAccepted(final SocketChannel clientChannel) throws IOException, KeyManagementException, NoSuchAlgorithmException {
		// A new key manager is made for each connection and offers the credentials under the alias
		// receiver.
		final KeyManager[] keys = { new SingleKeyManager("receiver", credentials.privateKey, credentials.certificateChain) };
		final TlsConnection tls = new TlsConnection(connection, "TLS", keys, null, null, 0, false, true);
		final ListenerNioSocket socket = new ListenerNioSocket(clientChannel);
		// The handler, the listener and the list entry are all set before register, so the socket
		// is fully wired before the connection manager can service it.
		tls.setHandler(new CastChannel(this, socket, clientChannel.socket().getRemoteSocketAddress(), clientChannel.socket().getLocalAddress().getHostAddress()));
		socket.setListener(tls);
		sockets.add(socket);
		connection.register(socket);
	}

	@Override
	protected void onClosed() {
		// Loops over a copy, so sockets may change while the closes are scheduled without breaking
		// the iteration.
		for (final ListenerNioSocket socket : new ArrayList<ListenerNioSocket>(sockets)) {
			socket.scheduleClose(true);
		}
	}

	@Override
	protected boolean handleFailure(final Exception e) {
		// Only a BindException, which means the port is in use, reaches onPortBusy; every other
		// failure is just printed.
		if (e instanceof BindException) {
			onPortBusy();
		} else {
			e.printStackTrace();
		}
		// Returns false for both kinds of failure.
		return false;
	}
}
