/*
 * Writes a BigInteger as a universal tag 2 value whose content is exactly toByteArray's
 * two's-complement bytes, never trimmed. It backs IntegerCodec.RAW_INSTANCE.
 */
package asn1.primitives;

import base.BaseCodec;
import types.TagClass;
import java.math.BigInteger;

class RawIntegerCodec extends BaseCodec
{
  @Override
  public int encode(final Object obj, final Object output, final int offset) {
    return encode((BigInteger) obj, (byte[]) output, offset);
  }

  @Override
  public int computeLength(final Object obj) {
    return sizeOf((BigInteger) obj);
  }

  public int sizeOf(final BigInteger integer)
  {
    // toByteArray always returns at least one byte, so zero is written with a single 0x00 content
    // byte.
    byte[] value = integer.toByteArray();
    int size = value.length;

    return size + LengthCodec.headerLength(2, size);
  }

  public int encode(final BigInteger integer, final byte[] output, final int offset)
  {
    byte[] value = integer.toByteArray();

    int size = value.length;
    // k starts as the header size and becomes the total once the content length is added.
    int k = LengthCodec.encodeHeader(TagClass.UNIVERSAL, 2, false, size, output, offset);

    System.arraycopy(value, 0, output, offset + k, size);
    k = k + size;

    return k;
  }
}
