/*
 * Lays out a DER encoding as an optional outer tag header, an optional universal header and the
 * subclass's content octets. computeLength and encode walk the same three cases, so the size one
 * reports is exactly the number of bytes the other writes. Both call sizeOf, which must give the
 * same result each time for one value.
 */
package asn1.primitives;

import codec.TypedCodec;
import types.TagClass;

/**
 * Subclasses write the content octets; the public methods add the DER header. A universal tag of
 * 0 writes no universal header. With a tag class, explicit replaces the universal tag with the
 * given one; otherwise a constructed header of the given tag wraps the universal encoding.
 */
public abstract class AbstractCodec implements TypedCodec
{
  private final int universalTag;
  private final boolean constructed;
  private final TagClass tagClass;
  private final int tagNumber;
  private final boolean explicit;

  protected AbstractCodec(final int universalTag, final boolean constructed)
  {
    this(universalTag, constructed, null, 0, false);
  }

  protected AbstractCodec(final int universalTag, final boolean constructed, final TagClass tagClass, final int tagNumber, final boolean explicit)
  {
    this.universalTag = universalTag;
    this.constructed = constructed;
    this.tagClass = tagClass;
    this.tagNumber = tagNumber;
    this.explicit = explicit;
  }

  protected abstract int sizeOf(Object value);

  protected abstract int encode(Object value, byte[] output, int offset);

  @Override
  public int computeLength(final Object value)
  {
    final int content = sizeOf(value);
    // In the explicit case there is one header of the given tag over the bare content. For
    // example, the 1-byte INTEGER content of 2 under [0] takes 2 + 1 = 3 bytes.
    if (tagClass != null && explicit) {
      return LengthCodec.headerLength(tagNumber, content) + content;
    }
    int size = universalTag == 0 ? content : LengthCodec.headerLength(universalTag, content) + content;
    if (tagClass != null) {
      // The outer header covers the whole universal encoding. In the same example, 3 bytes inside
      // plus a 2-byte header give 5.
      size += LengthCodec.headerLength(tagNumber, size);
    }
    return size;
  }

  @Override
  public int encode(final Object value, final Object output, final int offset)
  {
    final byte[] out = (byte[]) output;
    final int content = sizeOf(value);
    int index = offset;
    if (tagClass != null && explicit) {
      index += LengthCodec.encodeHeader(tagClass, tagNumber, constructed, content, out, index);
    } else {
      if (tagClass != null) {
        final int inner = universalTag == 0 ? content : LengthCodec.headerLength(universalTag, content) + content;
        index += LengthCodec.encodeHeader(tagClass, tagNumber, true, inner, out, index);
      }
      if (universalTag != 0) {
        index += LengthCodec.encodeHeader(TagClass.UNIVERSAL, universalTag, constructed, content, out, index);
      }
    }
    index += encode(value, out, index);
    return index - offset;
  }
}
