/*
 * Encodes an Integer as minimal two's-complement INTEGER content and leaves tag handling to
 * AbstractCodec.
 */
package asn1.primitives;

import java.math.BigInteger;
import types.TagClass;

/**
 * An Integer value as an INTEGER under the given tag, e.g. a certificate's version as [0].
 */
public class TagCodec extends AbstractCodec
{
  public TagCodec(final TagClass tagClass, final int tagNumber, final boolean explicit)
  {
    super(2, false, tagClass, tagNumber, explicit);
  }

  @Override
  protected int sizeOf(final Object value)
  {
    // toByteArray gives the shortest signed form: 127 is the single byte 7F, 128 needs 00 80, and
    // -1 is FF.
    return BigInteger.valueOf(((Integer) value).intValue()).toByteArray().length;
  }

  @Override
  protected int encode(final Object value, final byte[] output, final int offset)
  {
    final byte[] content = BigInteger.valueOf(((Integer) value).intValue()).toByteArray();
    System.arraycopy(content, 0, output, offset, content.length);
    return content.length;
  }
}
