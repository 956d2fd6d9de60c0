/*
 * STAND-IN for the collecting server of usage events, which cannot be had. It does that server's
 * work from what app.analytics.provider.AnalyticsContentProvider.upload() sends and expects:
 * a POST whose body is '1' and a codec.Container packet; it keeps the events, gives a client
 * without an id a random one (the same one again for the same registration), replying
 * "<id base 36> <check base 36>" with id + check == 2^49 - 1, and acknowledges with 200.
 * A packet it cannot read gets 400. It listens on 127.0.0.1 only.
 * Run: java collector.Collector [port] (default 8085, the app's default upload URL).
 */
package collector;

import app.codec.varint.LongDecoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import id.ClientId;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Collector {
    private static final long ID_SUM = (1L << 49) - 1;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, Long> clientIds = new HashMap<>();
    private final List<Event> events = new ArrayList<>();

    /** One received event: the client it came from and its packet id. */
    public static final class Event {
        public final long clientId;
        public final int packetId;

        Event(final long clientId, final int packetId) {
            this.clientId = clientId;
            this.packetId = packetId;
        }
    }

    /** Listens on 127.0.0.1 at the port (0: any free one). */
    public Collector(final int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(final String[] args) throws IOException {
        System.out.println(new Collector(args.length > 0 ? Integer.parseInt(args[0]) : 8085).url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/updates";
    }

    public synchronized List<Event> events() {
        return new ArrayList<>(events);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(final HttpExchange exchange) throws IOException {
        final byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] reply;
        int status = 200;
        try {
            reply = receive(body).getBytes(StandardCharsets.US_ASCII);
        } catch (final RuntimeException e) {
            reply = new byte[0];
            status = 400;
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Reads a packet; returns the reply text. The events of a packet it cannot read are not kept. */
    private synchronized String receive(final byte[] body) {
        if (body.length == 0 || body[0] != '1') {
            throw new IllegalArgumentException();
        }
        final ByteBuffer in = ByteBuffer.wrap(body, 1, body.length - 1);
        ClientId client = readId(in);
        String reply = "";
        if (client == null) {
            final ClientId registration = readId(in);
            in.get();
            final int descriptionLength = in.getShort() & 0xFFFF;
            in.position(in.position() + descriptionLength);
            final long id = clientIds.computeIfAbsent(registration.longValue(), r -> random.nextLong() & ID_SUM);
            client = new ClientId(id);
            reply = Long.toString(id, 36) + " " + Long.toString(ID_SUM - id, 36);
        }
        final List<Event> received = new ArrayList<>();
        while (in.hasRemaining()) {
            // A session's key and count, then its blocks: time, packet id, body length, body.
            read3(in);
            for (int count = in.getShort() & 0xFFFF; count > 0; count--) {
                read3(in);
                final int packetId = in.get() & 0xFF;
                final int bodyLength = in.getShort() & 0xFFFF;
                in.position(in.position() + bodyLength);
                received.add(new Event(client.longValue(), packetId));
            }
        }
        events.addAll(received);
        return reply;
    }

    private static ClientId readId(final ByteBuffer in) {
        final LongDecoder decoder = new LongDecoder();
        decoder.reset();
        final int used = decoder.feed(in.array(), in.position(), in.remaining());
        final ClientId id = decoder.getValue();
        in.position(in.position() + used);
        return id;
    }

    private static int read3(final ByteBuffer in) {
        return (in.get() & 0xFF) << 16 | (in.get() & 0xFF) << 8 | in.get() & 0xFF;
    }
}
