/*
 * Writes an OctetString under a caller-chosen tag class and number. With explicit set, that one
 * header sits directly over the content bytes. Otherwise a constructed header with the chosen tag
 * wraps a universal header, tag 24 when generalized is set or 23 when not, which in turn wraps the
 * content. The shared INSTANCE is an OctetStringCodec, so uses of it get the plain universal form
 * and none of these tag fields.
 */
package asn1.primitives;

import codec.Codec;
import base.BaseCodec;
import types.OctetString;
import types.TagClass;

public class TaggedOctetStringCodec extends BaseCodec
{
  public final static Codec INSTANCE = new OctetStringCodec();
  private TagClass tagClass;
  private int tagNumber;
  private boolean explicit;

  public TaggedOctetStringCodec(final TagClass tagClass, final int tagNumber, final boolean explicit)
  {
    this.tagClass = tagClass;
    this.tagNumber = tagNumber;
    this.explicit = explicit;
  }

  @Override
  public int encode(final Object obj, final Object output, final int offset) {
    return encode((OctetString) obj, (byte[]) output, offset);
  }

  @Override
  public int computeLength(final Object obj) {
    return sizeOf((OctetString) obj);
  }

  public final int sizeOf(final OctetString input)
  {
    int size;
    // A null input is not handled here and throws NullPointerException at toBytes.
    if ( explicit )
    {
      int l = input.toBytes().length;
      size = l + LengthCodec.headerLength(tagNumber, l);
    }
    else {
      // The outer length covers the inner header plus the content: for 13 content bytes and an
      // inner header of h bytes, the outer header announces 13 + h.
      int contentSize = input.toBytes().length;
      contentSize = contentSize + LengthCodec.headerLength(24, contentSize);
      size = contentSize + LengthCodec.headerLength(tagNumber, contentSize);
    }

    return size;
  }

  public final int encode(final OctetString input, final byte[] output, final int index)
  {
    byte[] content = input.toBytes();
    int contentSize = content.length;

    int k;
    int size;
    if ( explicit ) {
      k = LengthCodec.encodeHeader(tagClass, tagNumber, false, contentSize, output, index);
      // size holds the absolute position where content starts, not a length; the return subtracts
      // index to get the bytes written.
      size = index + k;
    }
    else {
      contentSize = contentSize + LengthCodec.headerLength(24, contentSize);
      k = LengthCodec.encodeHeader(tagClass, tagNumber, true, contentSize, output, index);

      // k becomes absolute here, so the inner header is written right after the outer one.
      k = index +  k;
      int i = LengthCodec.encodeHeader(TagClass.UNIVERSAL, input.generalized ? 24 : 23, false, content.length, output, k);

      k = k + i;
      size = k;
    }

    System.arraycopy(content, 0, output, size, content.length);
    return size + content.length - index;
  }
}
