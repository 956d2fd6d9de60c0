/*
 * Writes an object identifier as a complete universal tag 6 value: a header, then the same
 * base-128 subidentifiers ObjectIdentifierCodec produces. Every size comes from
 * ObjectIdentifierCodec.base128Length, so sizeOf and encode agree with each other and with the
 * untagged form. ObjectIdentifierCodec.INSTANCE is an instance of this class.
 */
package asn1.primitives;

import base.BaseCodec;
import types.ObjectIdentifier;
import types.TagClass;

class TaggedObjectIdentifierCodec extends BaseCodec
{
  @Override
  public int encode(final Object obj, final Object output, final int offset) {
    return encode((ObjectIdentifier) obj, (byte[]) output, offset);
  }

  @Override
  public int computeLength(final Object obj) {
    return sizeOf((ObjectIdentifier) obj);
  }

  public int sizeOf(final ObjectIdentifier encoded)
  {
    int size = ObjectIdentifierCodec.base128Length(encoded.components[0] * 40 + encoded.components[1]);
    for (int i = encoded.components.length - 1; i >= 2; i--) {
      size += ObjectIdentifierCodec.base128Length(encoded.components[i]);
    }
    return LengthCodec.headerLength(6, size) + size;
  }

  public int encode(final ObjectIdentifier objectId, final byte[] output, final int index)
  {
    // The content length must be known before the header is written, so it is summed first, the
    // same way sizeOf does.
    int length = ObjectIdentifierCodec.base128Length(objectId.components[0] * 40 + objectId.components[1]);
    for (int i = objectId.components.length - 1; i >= 2; i--) {
      length += ObjectIdentifierCodec.base128Length(objectId.components[i]);
    }
    int k = LengthCodec.encodeHeader(TagClass.UNIVERSAL, 6, false, length, output, index);

    int digit = objectId.components[0] * 40 + objectId.components[1];
    int limit = objectId.components.length;
    int blength = ObjectIdentifierCodec.base128Length(digit);
    // Content starts after the k header bytes. Each subidentifier is filled backwards from its
    // last byte, with 128 added to every byte but the last.
    int spot = index + k + blength;
    int high = 0;
    for (int j = blength; j > 0; j--) {
      output[(--spot)] = ((byte)(high + (digit & 0x7F)));
      high = 128;
      digit >>= 7;
    }
    // k switches from a header size to an absolute position just past the first subidentifier, so
    // k - index at the end gives header plus content.
    k = spot + blength;
    for (int i = 2; i < limit; i++) {
      digit = objectId.components[i];
      blength = ObjectIdentifierCodec.base128Length(digit);
      spot = k + blength;
      high = 0;
      for (int j = blength; j > 0; j--) {
        output[(--spot)] = ((byte)(high + (digit & 0x7F)));
        high = 128;
        digit >>= 7;
      }
      k = spot + blength;
    }
    return k - index;
  }
}
