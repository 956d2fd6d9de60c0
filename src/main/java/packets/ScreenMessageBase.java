/*
 * Fixes the body size at ByteEncoder.WIDTH, one byte, for every subclass; what that byte holds is
 * left to the subclasses.
 */
package packets;

import codec.Header;
import encoding.ByteEncoder;
import protocol.MessageType;

/**
 * An event whose body is one value written by {@link ByteEncoder}.
 */
public abstract class ScreenMessageBase extends Header {

    protected ScreenMessageBase(final MessageType type) {
        super(type);
    }

    @Override
    public int getSize() {
        return ByteEncoder.WIDTH;
    }
}
