/*
 * Writes the bytes of a BigInteger's two's-complement array with no header, optionally dropping a
 * leading zero byte. It also exposes the two shared headed integer codecs, RawIntegerCodec and
 * StrippedIntegerCodec, as static instances.
 */
package asn1.primitives;

import codec.Codec;
import java.math.BigInteger;

public class IntegerCodec extends AbstractCodec
{
  public final static Codec RAW_INSTANCE = new RawIntegerCodec();
  public final static Codec STRIPPED_INSTANCE = new StrippedIntegerCodec();
  private boolean stripLeadingZero;

  @Override
  protected int sizeOf(final Object obj) {
    return sizeOf((BigInteger) obj);
  }

  @Override
  protected int encode(final Object obj, final byte[] output, final int offset) {
    return encode((BigInteger) obj, output, offset);
  }

  protected IntegerCodec()
  {
    super(0, false);
  }

  protected int sizeOf(final BigInteger encoded)
  {
    byte[] value = encoded.toByteArray();
    // Drops a byte only when stripping is on and the array starts with 0; e.g. 128 gives {0x00,
    // 0x80}, which is stripped to one byte. encode uses the same test, so the two lengths match.
    if ((!stripLeadingZero) || (value[0] != 0)) return value.length;

    return value.length - 1;
  }

  protected int encode(final BigInteger integer, final byte[] output, final int offset)
  {
    byte[] value = integer.toByteArray();

    int size;
    if ((!stripLeadingZero) || (value[0] != 0)) {
      size = value.length;
      System.arraycopy(value, 0, output, offset, size);
    } else {
      size = value.length - 1;
      System.arraycopy(value, 1, output, offset, size);
    }
    return size;
  }
}
