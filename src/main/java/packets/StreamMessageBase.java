/*
 * Writes a one-byte body holding the target type's ordinal through ByteEncoder, so getSize and
 * writeTo always agree on one byte.
 */
package packets;

import codec.Header;
import config.TargetType;
import encoding.ByteEncoder;
import protocol.MessageType;

/**
 * An event about a stream; its body is the target type's ordinal.
 */
public abstract class StreamMessageBase extends Header {
    private final TargetType target;

    protected StreamMessageBase(final MessageType type, final TargetType target) {
        super(type);
        this.target = target;
    }

    @Override
    public int getSize() {
        return ByteEncoder.WIDTH;
    }

    @Override
    public void writeTo(final byte[] buffer, final int pos) {
        // The value follows TargetType's declaration order, and only ordinals 0..255 survive the
        // byte cast.
        ByteEncoder.writeValue(target.ordinal(), buffer, pos);
    }
}
