/*
 * Fixes BitStringCodec's tag class, tag number and flag for the plain case.
 */
package asn1.primitives;

import types.TagClass;

/**
 * A plain universal BIT STRING (tag 3).
 */
class NamedBitListInstance extends BitStringCodec
{
  NamedBitListInstance()
  {
    super(TagClass.UNIVERSAL, 3, true);
  }
}
