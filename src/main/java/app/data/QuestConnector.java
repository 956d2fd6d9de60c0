/*
 * Specializes the cast server for a StreamClient. A busy port is forwarded to the owner's
 * onPortBusy, and each incoming media connection gets a stream opened on the owner's scheduler.
 */
package app.data;

import codec.AudioCodec;
import codec.AudioFormat;
import cast.credentials.DeviceCredentials;
import media.MediaSession;
import net.ConnectionManager;
import cast.relay.CastServer;

import java.net.SocketAddress;
import java.util.Set;

class QuestConnector extends CastServer {
	final StreamClient owner;
	
	QuestConnector(final StreamClient owner, final ConnectionManager connection, final DeviceCredentials serverCredentials, final Set<String> textItems, final String subdomain, final int port) {
		super(connection, serverCredentials, textItems, subdomain, port);
		this.owner = owner;
	}
	
	@Override
	protected void onPortBusy() {
		owner.onPortBusy();
	}
	
	@Override
	protected MediaSession createMediaSession(final SocketAddress sourceAddress, final String localIp, final AudioCodec videoCodec, final AudioFormat audioFormat) {
		// The sender's address and local IP are ignored: every connection opens a stream under the
		// same QUEST source.
		return owner.session.openStream(ScreenHost.QUEST, videoCodec, audioFormat);
	}
}
