/*
 * Turns a typed field writer into a TypedCodec. The header size comes from LengthCodec over
 * sizeOf, so sizeOf runs in both public methods and must return the same count each time.
 */
package asn1.primitives;

import codec.TypedCodec;
import types.TagClass;

/**
 * Subclasses write the fields of a structure; the public methods wrap them in a SEQUENCE.
 */
public abstract class PrimitiveCodecBase<T> implements TypedCodec
{
  protected abstract int sizeOf(T value);

  protected abstract int encode(T value, byte[] output, int offset);

  @Override
  public int computeLength(final Object value)
  {
    final int content = sizeOf((T) value);
    return LengthCodec.headerLength(16, content) + content;
  }

  @Override
  public int encode(final Object value, final Object output, final int offset)
  {
    final byte[] out = (byte[]) output;
    final int k = LengthCodec.encodeHeader(TagClass.UNIVERSAL, 16, true, sizeOf((T) value), out, offset);
    // The fields start right after the k header bytes, and the total returned is the header plus
    // the content.
    return k + encode((T) value, out, offset + k);
  }
}
