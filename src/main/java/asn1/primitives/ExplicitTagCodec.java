/*
 * Builds either a SEQUENCE over a list or a tagged wrapper around one value. Each element is
 * delegated to inner, and the headers are left to AbstractCodec.
 */
package asn1.primitives;

import codec.TypedCodec;
import java.util.List;
import types.TagClass;

/**
 * Without a tag: a SEQUENCE of inner's encoding of each item of a List (a Name of RDNs). With a
 * tag: inner's encoding of the value under that tag.
 */
public class ExplicitTagCodec extends AbstractCodec
{
  private final TypedCodec inner;
  private final boolean list;

  public ExplicitTagCodec(final TypedCodec inner)
  {
    super(16, true);
    this.inner = inner;
    this.list = true;
  }

  public ExplicitTagCodec(final TagClass tagClass, final int tagNumber, final boolean explicit, final TypedCodec inner)
  {
    // Universal tag 0 means no universal header, so explicit and implicit both yield one
    // constructed header of the given tag; for example, 10 inner bytes become 12.
    super(0, true, tagClass, tagNumber, explicit);
    this.inner = inner;
    this.list = false;
  }

  @Override
  protected int sizeOf(final Object value)
  {
    if (!list) {
      return inner.computeLength(value);
    }
    int size = 0;
    // Items are encoded in list order, so the content is their plain concatenation; items of 5 and
    // 7 bytes make a 14-byte SEQUENCE.
    for (final Object item : (List) value) {
      size += inner.computeLength(item);
    }
    return size;
  }

  @Override
  protected int encode(final Object value, final byte[] output, final int offset)
  {
    if (!list) {
      return inner.encode(value, output, offset);
    }
    int index = offset;
    for (final Object item : (List) value) {
      index += inner.encode(item, output, index);
    }
    return index - offset;
  }
}
