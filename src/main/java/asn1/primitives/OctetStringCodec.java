/*
 * Writes an OctetString as a single universal value, then the bytes from toBytes. The tag is 24
 * when its generalized flag is set and 23 otherwise. A null input goes to NullCodec for both
 * sizing and writing, so a missing value still produces output. TaggedOctetStringCodec.INSTANCE is
 * an instance of this class.
 */
package asn1.primitives;

import base.BaseCodec;
import types.OctetString;
import types.TagClass;

class OctetStringCodec extends BaseCodec
{
  @Override
  public int encode(final Object obj, final Object output, final int offset) {
    return encode((OctetString) obj, (byte[]) output, offset);
  }

  @Override
  public int computeLength(final Object obj) {
    return sizeOf((OctetString) obj);
  }

  public int sizeOf(final OctetString input)
  {
    int size;
    if (null == input)
    {
      size = NullCodec.INSTANCE.computeLength(null);
    }
    else {
      // encode calls toBytes again, and both calls must yield the same length for the sizes to
      // match.
      byte[] content = input.toBytes();
      int contentSize = content.length;

      int headerSize = LengthCodec.headerLength(24, contentSize);
      size = contentSize + headerSize;
    }

    return size;
  }

  public int encode(final OctetString input, final byte[] output, final int index)
  {
    int size;
    if (null == input)
    {
      size = NullCodec.INSTANCE.encode(null, output, index);
    }
    else {
      byte[] content = input.toBytes();
      int contentSize = content.length;

      // The header is written first at index, and the content follows at index + k.
      int k = LengthCodec.encodeHeader(TagClass.UNIVERSAL, input.generalized ? 24 : 23, false, contentSize, output, index);

      System.arraycopy(content, 0, output, index + k, contentSize);
      size = k + contentSize;
    }

    return size;
  }
}
