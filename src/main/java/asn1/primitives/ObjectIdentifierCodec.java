/*
 * Produces the content bytes of an object identifier from its integer components, without a
 * header. base128Length, which TaggedObjectIdentifierCodec also uses, sizes one subidentifier.
 * sizeOf sums those sizes, and encode writes each subidentifier into exactly the space they
 * predict.
 */
package asn1.primitives;

import codec.Codec;
import types.ObjectIdentifier;

public class ObjectIdentifierCodec extends AbstractCodec
{
  public final static Codec INSTANCE = new TaggedObjectIdentifierCodec();

  @Override
  protected int sizeOf(final Object obj) {
    return sizeOf((ObjectIdentifier) obj);
  }

  @Override
  protected int encode(final Object obj, final byte[] output, final int offset) {
    return encode((ObjectIdentifier) obj, output, offset);
  }

  /**
   * Bytes needed for a value in 7-bit groups. The thresholds are 2^7, 2^14, 2^21 and 2^28, so any
   * int needs one to five bytes; e.g. 840 needs 2.
   */
  static int base128Length(int digit)
  {
    return digit < 128 ? 1 : digit < 16384 ? 2 : digit < 2097152 ? 3 : digit < 268435456 ? 4 : 5;
  }    ;

  protected ObjectIdentifierCodec()
  {
    super(0, false);
  }

  protected int sizeOf(final ObjectIdentifier encoded)
  {
    // Needs at least two components; the first two combine into one value as first * 40 + second.
    int size = base128Length(encoded.components[0] * 40 + encoded.components[1]);
    for (int i = encoded.components.length - 1; i >= 2; i--) {
      size += base128Length(encoded.components[i]);
    }
    return size;
  }

  protected int encode(final ObjectIdentifier objectId, final byte[] output, final int offset)
  {
    int index = offset;
    // the first two arcs share one subidentifier; each subidentifier is written base-128,
    // most significant group first, with the high bit set on all but the last byte
    int digit = objectId.components[0] * 40 + objectId.components[1];
    int limit = objectId.components.length;
    int blength = base128Length(digit);
    // Bytes are filled from the end backwards, so the lowest 7 bits land last. For 840 the last
    // byte is 840 & 0x7F = 0x48, then 128 + (840 >> 7) = 0x86 goes before it.
    int spot = index + blength;
    int high = 0;
    for (int j = blength; j > 0; j--) {
      output[(--spot)] = ((byte)(high + (digit & 0x7F)));
      high = 128;
      digit >>= 7;
    }
    // After the loop spot is back at the start of this subidentifier, so spot + blength is the
    // position just after it.
    index = spot + blength;
    for (int i = 2; i < limit; i++) {
      digit = objectId.components[i];
      blength = base128Length(digit);
      spot = index + blength;
      high = 0;
      for (int j = blength; j > 0; j--) {
        output[(--spot)] = ((byte)(high + (digit & 0x7F)));
        high = 128;
        digit >>= 7;
      }
      index = spot + blength;
    }
    return index - offset;
  }
}
