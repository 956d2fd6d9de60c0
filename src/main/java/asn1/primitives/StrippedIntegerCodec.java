/*
 * Writes a BigInteger as a universal tag 2 value from toByteArray's bytes, dropping the first byte
 * when it is 0x00. It backs IntegerCodec.STRIPPED_INSTANCE, which TbsCertificateCodec uses for the
 * serial.
 */
package asn1.primitives;

import base.BaseCodec;
import types.TagClass;
import java.math.BigInteger;

class StrippedIntegerCodec extends BaseCodec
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
    byte[] value = integer.toByteArray();
    int size = value.length;

    // For example, 255 gives {0x00, 0xFF}, so the single content byte 0xFF is written; zero gives
    // {0x00} and a content length of 0.
    if (value[0] == 0) {
      size--;
    }
    return size + LengthCodec.headerLength(2, size);
  }

  public int encode(final BigInteger integer, final byte[] output, final int offset)
  {
    int k;
    byte[] value = integer.toByteArray();

    int size = value.length;
    // Both branches write the same header form and differ only in where the copy starts and how
    // long it is.
    if (value[0] == 0) {
      size--;
      k = LengthCodec.encodeHeader(TagClass.UNIVERSAL, 2, false, size, output, offset);

      System.arraycopy(value, 1, output, offset + k, size);
    }
    else {
      k = LengthCodec.encodeHeader(TagClass.UNIVERSAL, 2, false, size, output, offset);

      System.arraycopy(value, 0, output, offset + k, size);
    }

    k += size;

    return k;
  }
}
