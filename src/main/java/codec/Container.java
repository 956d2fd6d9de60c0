/*
 * Collects encoded blocks grouped by key; encode then writes them after a header that identifies
 * the client either by its id or, when there is none, by registration, client type and device
 * description. add can be called any number of times before encode, which reads the groups without
 * changing them.
 */
package codec;

import app.codec.varint.LongEncoder;
import id.ClientId;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One upload packet: the client id (LongEncoder; the null id is followed by the registration,
 * the client type and the device description), then per key its 3-byte key, a 2-byte count and
 * that many blocks.
 */
public class Container {
    private final ClientId clientId;
    private final Object registration;
    private final byte clientType;
    private final String deviceDescription;
    /**
     * A LinkedHashMap keeps keys in the order they were first added, and encode writes the groups
     * in that order.
     */
    private final Map<Integer, List<byte[]>> groups = new LinkedHashMap<>();

    public Container(final ClientId clientId) {
        this(clientId, null, (byte) 0, null);
    }

    public Container(final Object registration, final byte clientType, final String deviceDescription) {
        this(null, registration, clientType, deviceDescription);
    }

    private Container(final ClientId clientId, final Object registration, final byte clientType, final String deviceDescription) {
        this.clientId = clientId;
        this.registration = registration;
        this.clientType = clientType;
        this.deviceDescription = deviceDescription;
    }

    /**
     * Adds a block under its key (a session); at most 65535 blocks a key.
     */
    public void add(final int key, final byte[] block) {
        // A new key gets its own list and a repeated key appends, so one key's blocks stay
        // together however the calls interleave.
        groups.computeIfAbsent(key, k -> new ArrayList<>()).add(block);
    }

    public boolean isEmpty() {
        return groups.isEmpty();
    }

    public byte[] encode() {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            LongEncoder.INSTANCE.writeLong(clientId, out);
            if (clientId == null) {
                LongEncoder.INSTANCE.write(registration, out);
                out.write(clientType);
                // String.valueOf turns a null description into the text null instead of failing.
                final byte[] description = String.valueOf(deviceDescription).getBytes(StandardCharsets.UTF_8);
                // OutputStream.write keeps only the low byte, so these two calls write the length
                // big-endian; a description over 65535 bytes keeps only the low 16 bits of its
                // length.
                out.write(description.length >> 8);
                out.write(description.length);
                out.write(description);
            }
            for (final Map.Entry<Integer, List<byte[]>> group : groups.entrySet()) {
                final int key = group.getKey();
                // The key likewise goes out as three big-endian bytes, so key 0x0A0B0C is written
                // 0A 0B 0C.
                out.write(key >> 16);
                out.write(key >> 8);
                out.write(key);
                out.write(group.getValue().size() >> 8);
                out.write(group.getValue().size());
                for (final byte[] block : group.getValue()) {
                    out.write(block);
                }
            }
        } catch (final IOException e) {
            // A ByteArrayOutputStream does not throw.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
