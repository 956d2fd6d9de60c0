/*
 * Lets one subclass serve as both a Codec and a TypedCodec by supplying computeLength and encode,
 * as NullCodec does.
 */
package base;

import codec.Codec;
import codec.TypedCodec;

/**
 * A codec whose subclasses write the whole encoding, header included, themselves.
 */
public abstract class BaseCodec implements Codec, TypedCodec
{
    @Override
    public abstract int computeLength(Object value);

    @Override
    public abstract int encode(Object value, Object output, int offset);
}
