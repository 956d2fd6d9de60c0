/*
 * Serves one headset connection. onReadable collects bytes into a growing buffer, cuts them into
 * length-prefixed CastMessages and sends the mirroring ones to handle, which opens, feeds and ends
 * a MediaSession obtained from the server. Replies are queued in output and drained by onWritable
 * while FlowControl has write interest on. onAttach must run before any reply, since send uses
 * flow. onShutdown finishes the session and then either closes the socket or drops it from the
 * server.
 */
package cast.relay;

import codec.AudioCodec;
import codec.AudioFormat;
import json.JsonException;
import json.JsonObject;
import json.JsonParseException;
import json.JsonString;
import json.JsonValue;
import media.MediaSession;
import net.socket.ListenerNioSocket;
import net.socket.FlowControl;
import net.socket.SessionAction;
import net.socket.StreamListener;
import rtmp.AacProfile;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayDeque;

/**
 * One headset connection above TLS. Its json messages: OFFER (audio codec, AAC profile, sample
 * rate, channels) opens the media session and is answered by ANSWER; VIDEO (keyFrame, frameId,
 * timestamp in ms, the H.264 Annex B access unit as binary payload) and AUDIO (frameId,
 * timestamp) carry the frames; STOP, or the connection's end, finishes the session.
 */
final class CastChannel implements StreamListener {
	private final CastServer server;
	private final ListenerNioSocket socket;
	private final SocketAddress source;
	private final String localIp;
	private final ArrayDeque<ByteBuffer> output = new ArrayDeque<ByteBuffer>();
	/**
	 * Kept in write mode between calls; after compact it holds any partial message still waiting
	 * for bytes.
	 */
	private ByteBuffer input = ByteBuffer.allocate(64 * 1024);
	private FlowControl flow;
	private MediaSession media;

	CastChannel(final CastServer server, final ListenerNioSocket socket, final SocketAddress source, final String localIp) {
		this.server = server;
		this.socket = socket;
		this.source = source;
		this.localIp = localIp;
	}

	@Override
	public void onAttach(final FlowControl flowControl, final Object session) {
		flow = flowControl;
		flow.setReadEnabled(true);
	}

	@Override
	public void onReadable(final ReadableByteChannel channel) throws IOException {
		for (;;) {
			// A full buffer doubles before the next read, for example from 64 KiB to 128 KiB, so a
			// message up to MAX_LENGTH always fits eventually.
			if (!input.hasRemaining()) {
				final ByteBuffer larger = ByteBuffer.allocate(input.capacity() * 2);
				input.flip();
				larger.put(input);
				input = larger;
			}
			// Reads until the channel has nothing more, or until it reports end of stream with -1.
			if (channel.read(input) <= 0) {
				break;
			}
		}
		input.flip();
		while (input.remaining() >= 4) {
			// The length is peeked without moving position, so an incomplete message stays whole
			// for the next call.
			final int length = input.getInt(input.position());
			if (length < 0 || length > CastMessage.MAX_LENGTH) {
				throw new IOException("Bad message length " + length);
			}
			if (input.remaining() < 4 + length) {
				break;
			}
			final byte[] body = new byte[length];
			input.getInt();
			input.get(body);
			final CastMessage message = CastMessage.parse(body);
			if (message == null) {
				throw new IOException("Bad message");
			}
			// Messages of other namespaces are consumed and ignored.
			if (CastMessage.NAMESPACE.equals(message.namespace)) {
				try {
					handle(JsonValue.parse(message.json).asObject(), message.binary);
				} catch (final JsonException | JsonParseException e) {
					throw new IOException(e);
				}
			}
		}
		input.compact();
	}

	private void handle(final JsonObject message, final byte[] binary) throws JsonException, IOException {
		final String type = text(message, "type");
		if ("OFFER".equals(type)) {
			// A new OFFER first ends any running session, so at most one MediaSession is open per
			// channel.
			finishMedia();
			final JsonObject audio = message.getValue("audio").asObject();
			final AacProfile profile = audio.getValue("profile") == null ? null : AacProfile.valueOf(text(audio, "profile"));
			// codec is upper-cased to match the Kind constant; profile is optional and stays null
			// when absent.
			final AudioFormat format = new AudioFormat(AudioFormat.Kind.valueOf(text(audio, "codec").toUpperCase()), number(audio, "sampleRate"), number(audio, "channels"), profile);
			media = server.createMediaSession(source, localIp, AudioCodec.ANNEXB, format);
			final JsonObject answer = new JsonObject();
			answer.putValue("type", new JsonString("ANSWER"));
			if (message.getValue("requestId") != null) {
				answer.putValue("requestId", message.getValue("requestId"));
			}
			// The answer reports error when the server made no session, and it echoes any
			// requestId the offer carried.
			answer.putValue("result", new JsonString(media != null ? "ok" : "error"));
			send(new CastMessage(CastMessage.NAMESPACE, answer.toString(), null));
		} else if ("VIDEO".equals(type) || "AUDIO".equals(type)) {
			if (media == null || binary == null) {
				throw new IOException("Frame outside a mirroring session");
			}
			final int frameId = number(message, "frameId");
			final long timestamp = message.getValue("timestamp").asNumber().toLong();
			if ("AUDIO".equals(type)) {
				media.writeAudioFrame(frameId, timestamp, binary, 0, binary.length);
			} else if ("true".equals(text(message, "keyFrame"))) {
				media.writeKeyFrame(frameId, timestamp, binary, 0, binary.length);
			} else {
				media.writeDeltaFrame(frameId, timestamp, binary, 0, binary.length);
			}
		} else if ("STOP".equals(type)) {
			// Types other than these four are ignored.
			finishMedia();
		}
	}

	private static String text(final JsonObject message, final String key) throws JsonException {
		return (String) message.getValue(key).asString().getValue();
	}

	private static int number(final JsonObject message, final String key) throws JsonException {
		return message.getValue(key).asNumber().toInteger().intValue();
	}

	private void send(final CastMessage message) {
		output.add(ByteBuffer.wrap(message.toFrame("receiver-0", "sender-0")));
		flow.setWriteEnabled(true);
	}

	private void finishMedia() {
		// The field is cleared before finish, so a session is finished at most once even if finish
		// throws.
		final MediaSession session = media;
		media = null;
		if (session != null) {
			session.finish();
		}
	}

	@Override
	public boolean handleReadError(final IOException ex) {
		return false;
	}

	@Override
	public void onWritable(final WritableByteChannel channel) throws IOException {
		while (!output.isEmpty()) {
			final ByteBuffer next = output.peek();
			channel.write(next);
			// A partial write leaves the buffer at the head of the queue with write interest still
			// on, so the rest goes out on the next call.
			if (next.hasRemaining()) {
				return;
			}
			output.poll();
		}
		flow.setWriteEnabled(false);
	}

	@Override
	public boolean handleWriteError(final IOException ex) {
		return false;
	}

	@Override
	public void onShutdown(final SessionAction action, final Exception reason) {
		finishMedia();
		// A read-side close schedules the socket's close; any action except MIGRATE removes the
		// socket from the server's set.
		if (action == SessionAction.CLOSE_READ) {
			socket.scheduleClose(true);
		} else if (action != SessionAction.MIGRATE) {
			server.sockets.remove(socket);
		}
	}
}
