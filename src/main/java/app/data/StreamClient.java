/*
 * Base for a client that feeds one stream scheduler from several sources. These are a fixed-rate
 * WAITING stream preloaded from up to two FLV inputs, headset streams accepted by the connector
 * that discovery sets up, and connections that subclasses build. The constructor wires the
 * scheduler into the connection manager and preloads the idle stream. startDiscovery and
 * stopDiscovery replace the discovery and connector pair as a unit. connectTo and connectUrl
 * register a handler made by a subclass and return whatever handle it put in the holder.
 */
package app.data;

import java.net.NetworkInterface;

import codec.AudioCodec;
import codec.Target;
import codec.FilterFactory;
import cast.credentials.DeviceCredentials;
import mdns.MulticastDns;
import media.MediaSession;
import timing.nano.NanoClock;
import net.ConnectionManager;
import net.SelectorHandler;
import app.ratelimit.RateLimiter;
import config.TargetRule;
import app.scheduler.TaskRunner;
import media.stream.StreamScheduler;
import streams.StreamPair;
import holder.Cell;
import uuidsession.UuidBlobSource;

import java.io.InputStream;

public abstract class StreamClient {
	/**
	 * One scheduler serves every stream this client opens; the ClientSession subclass calls back
	 * into this object when audio or video is dropped.
	 */
	final StreamScheduler session;
	private final String label;
	/**
	 * discovery and connector are both set by startDiscovery and both cleared by stopDiscovery.
	 */
	private MulticastDns discovery;
	/** The interface that discovery answers on; null for every multicast interface. */
	public NetworkInterface discoveryInterface;
	private QuestConnector connector;
	private final ConnectionManager connection;
	
	protected StreamClient(final String label, final ConnectionManager connection, final Target outputFormat, final TargetRule targetRule, final InputStream flvData1, final Target idleFormat, final InputStream flvData2, final RateLimiter rateLimiter) {
		this.label = label;
		this.connection = connection;
		session = new ClientSession(this, ScreenHost.class, NanoClock.INSTANCE, AudioCodec.AVCC, outputFormat, rateLimiter);
		session.addEventRule(FilterFactory.INSTANCE);
		session.addTargetRule(targetRule);
		// The scheduler is registered as a task before any stream is opened on it.
		connection.register(session.asTask());
		final MediaSession sink = session.openFixedRateStream(ScreenHost.WAITING, AudioCodec.AVCC, idleFormat, 28, -24);
		// Demux runs unthrottled and does not finish the sink, so the first file is written
		// completely right here and the second can append to the same stream. Exceptions are
		// swallowed so that a bad file does not stop construction.
		if (flvData1 != null) {
			try {
				FlvDemuxer.demux(connection, flvData1, StreamPair.wrap(sink), false, false);
			} catch (final Exception ex) {
				
			}
		}
		if (flvData2 != null) {
			try {
				loadFlv(connection, flvData2, sink);
			} catch (final Exception ex) {
				
			}
		}
		// The idle sink is finished once, after both loads, which is why demux is told not to
		// finish it.
		sink.finish();
	}
	
	protected abstract void loadFlv(final TaskRunner scheduler, final InputStream flvData, final MediaSession sink);
	protected abstract SelectorHandler createSession(final ConnectionManager connection, final StreamScheduler session, final int port, final String url,  final String app, final String streamId, final Cell<ConnectionHandle> handleHolder, final ConnectionListener listener);
	protected abstract SelectorHandler createUrlSession(final ConnectionManager connection, final StreamScheduler session, final String hostName, final int port, final String tcUrl, final String app, final String streamKey, final Cell<ConnectionHandle> handleHolder, final ConnectCallback connectCallback);
	
	protected void onAudioDropped() {
		
	}
	
	protected void onVideoDropped() {
		
	}
	
	/**
	 * The headset receiver's port is taken by another program.
	 */
	protected void onPortBusy() {
		
	}
	
	/**
	 * Stops any earlier discovery and its QuestConnector first, then registers a new one.
	 */
	public final void startDiscovery(final DeviceCredentials serverCredentials, final int port) {
		// Calling stopDiscovery first makes startDiscovery repeatable, so at most one discovery
		// and one connector exist at a time.
		stopDiscovery();
		discovery = new MdnsSession(this, "mDNS", discoveryInterface);
		discovery.setProtocols(true, false);
		// The record advertises the credentials' uuid, this client's label and the port the
		// connector will bind.
		discovery.register(new UuidBlobSource(serverCredentials.uuid, label, port));
		// Discovery starts before the receiver binds: a port found busy there stops both.
		discovery.start();
		connector = new QuestConnector(this, connection, serverCredentials, null, null, port);
		connection.register(connector);
	}
	
	public final void stopDiscovery() {
		// The old objects are held in locals so each field is cleared only after its stop or close
		// returns; with nothing started, this does nothing.
		final MulticastDns oldDiscovery = discovery;
		if (oldDiscovery != null) {
			oldDiscovery.stop();
			discovery = null;
		}
		final QuestConnector oldConnector = connector;
		if (oldConnector != null) {
			oldConnector.close();
			connector = null;
		}
	}
	
	public final ConnectionHandle connectTo(final int port, final String url, final String app, final String streamId, final ConnectionListener listener) {
		// The subclass is expected to fill the holder while building the handler; if it does not,
		// null is returned.
		final Cell<ConnectionHandle> handleHolder = new Cell();
		connection.register(createSession(connection, session, port, url, app, streamId, handleHolder, listener));
		return handleHolder.value;
	}
	
	public final ConnectionHandle connectUrl(final String hostName, final String tcUrl, final String app, final String streamKey, final ConnectCallback connectCallback) {
		final Cell<ConnectionHandle> handleHolder = new Cell();
		// Port 1935 is used when hostName has no colon. For example, "h:2000" becomes host "h" and
		// port 2000, while a non-numeric part after the colon throws NumberFormatException from
		// Integer.valueOf.
		int port = 1935;
		final int portSeparator = hostName.indexOf(':');
		final String realHostName;
		if (portSeparator >= 0) {
			port = Integer.valueOf(hostName.substring(portSeparator + 1));
			realHostName = hostName.substring(0, portSeparator);
		} else {
			realHostName = hostName;
		}
		connection.register(createUrlSession(connection, session, realHostName, port, tcUrl, app, streamKey, handleHolder, connectCallback));
		return handleHolder.value;
	}
}
