/*
 * Subclasses pass the MessageType that supplies the packet id, and they override getSize and
 * writeTo together, because Block sizes its array from getSize before writeTo fills it.
 */
package codec;

import protocol.MessageType;

/**
 * A usage event: its packet id and the body that {@link Block#encode} writes after the block's
 * fields. Events without a body keep the defaults.
 */
public abstract class Header {
    private final MessageType type;

    protected Header(final MessageType type) {
        this.type = type;
    }

    public int getPacketId() {
        return type.id;
    }

    /**
     * Length of the body that writeTo writes, at most 65535.
     */
    public int getSize() {
        return 0;
    }

    public void writeTo(final byte[] buffer, final int pos) {
    }
}
