/*
 * Converts between cast messages and their wire form. toFrame writes the protobuf fields into an
 * oversized buffer, fills in the length prefix and trims the result. parse reads the namespace,
 * the json and the optional binary field from a message already split off by its prefix.
 */
package cast.relay;

import app.utf8.Utf8Codec;
import java.util.List;
import java.util.Map;
import protobuf.ProtoLengthDelimited;
import protobuf.ProtoParser;
import protobuf.ProtoVarint;

/**
 * One message of the cast channel: a protobuf message (1 protocol version, 2 source id,
 * 3 destination id, 4 namespace, 5 payload type, 6 json payload, 7 binary payload), sent after
 * its length as four big-endian bytes.
 */
public final class CastMessage {
    public static final String NAMESPACE = "urn:x-cast:mirroring";
    /** The largest message accepted: a key frame of a large picture. */
    public static final int MAX_LENGTH = 4 << 20;

    public final String namespace;
    public final String json;
    /** The media bytes of a frame message, else null. */
    public final byte[] binary;

    public CastMessage(String namespace, String json, byte[] binary) {
        this.namespace = namespace;
        this.json = json;
        this.binary = binary;
    }

    /**
     * The length prefix and the message.
     */
    public byte[] toFrame(String sourceId, String destinationId) {
        byte[][] strings = { Utf8Codec.encode(sourceId), Utf8Codec.encode(destinationId), Utf8Codec.encode(namespace), Utf8Codec.encode(json) };
        // The room estimate allows 8 bytes of tag and length varint per field beyond its payload,
        // plus 32 for the prefix and the fixed fields; for example, a 300-byte json needs 303 of
        // its 308 bytes.
        int room = 32 + (binary == null ? 0 : binary.length + 8);
        for (byte[] s : strings)
            room += s.length + 8;
        byte[] buffer = new byte[room];
        int offset = 4;
        offset += new ProtoVarint(0).writeTo(1, buffer, offset, room - offset);
        for (int i = 0; i < strings.length; i++) {
            // The payload type, field 5, is written just before the json field: 1 when a binary
            // payload follows, else 0.
            if (i == 3)
                offset += new ProtoVarint(binary == null ? 0 : 1).writeTo(5, buffer, offset, room - offset);
            // The first three strings map to fields 2, 3 and 4, and the json goes to field 6.
            offset += new ProtoLengthDelimited(strings[i]).writeTo(i < 3 ? i + 2 : 6, buffer, offset, room - offset);
        }
        if (binary != null)
            offset += new ProtoLengthDelimited(binary).writeTo(7, buffer, offset, room - offset);
        // The prefix counts only the protobuf bytes, not its own four.
        int length = offset - 4;
        buffer[0] = (byte) (length >>> 24);
        buffer[1] = (byte) (length >>> 16);
        buffer[2] = (byte) (length >>> 8);
        buffer[3] = (byte) length;
        byte[] frame = new byte[offset];
        System.arraycopy(buffer, 0, frame, 0, offset);
        return frame;
    }

    /**
     * Parses one message (without its length prefix); null if it is not a cast message.
     */
    public static CastMessage parse(byte[] message) {
        Map fields = ProtoParser.parse(message);
        if (fields == null)
            return null;
        ProtoLengthDelimited namespace = field(fields, 4);
        ProtoLengthDelimited json = field(fields, 6);
        ProtoLengthDelimited binary = field(fields, 7);
        if (namespace == null || json == null)
            return null;
        return new CastMessage(namespace.getString(), json.getString(), binary == null ? null : binary.getBytes());
    }

    private static ProtoLengthDelimited field(Map fields, int number) {
        // Only the first value of a field is used, and a missing field or one that is not
        // length-delimited counts as absent. The int key is boxed to Integer for the lookup.
        List values = (List) fields.get(number);
        if (values == null || values.isEmpty() || !(values.get(0) instanceof ProtoLengthDelimited))
            return null;
        return (ProtoLengthDelimited) values.get(0);
    }
}
