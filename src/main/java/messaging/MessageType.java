/*
 * Describes a topic: an id that serves as arg1 of topic messages and as index into client and
 * service listener lists, plus the writer and reader that move payloads to and from a Bundle.
 */
package messaging;

import app.bundle.BundleReader;
import app.bundle.BundleWriter;

public class MessageType {

    private static int nextId = 0;

    final int id = nextId++;
    final BundleWriter serializer;
    final BundleReader deserializer;

    public static MessageType create(BundleWriter serializer) {
        if (serializer == null) throw new NullPointerException();

        // The serializer must also implement BundleReader, otherwise this cast throws
        // ClassCastException.
        return new MessageType(nextId++, serializer, (BundleReader) serializer);
    }

    public static MessageType createRaw() {
        return new MessageType(nextId++, null, null);
    }

    // the id is assigned by the field initializer, the argument is not used
    private MessageType(int id, BundleWriter serializer, BundleReader deserializer) {
        this.serializer = serializer;
        this.deserializer = deserializer;
    }

}
