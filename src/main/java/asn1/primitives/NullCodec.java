/*
 * Writes the fixed two-byte NULL encoding; the shared INSTANCE holds no state.
 */
package asn1.primitives;

import base.BaseCodec;

/**
 * The ASN.1 NULL, 05 00, whatever the value.
 */
class NullCodec extends BaseCodec
{
  static final NullCodec INSTANCE = new NullCodec();

  @Override
  public int computeLength(final Object value)
  {
    return 2;
  }

  @Override
  public int encode(final Object value, final Object output, final int offset)
  {
    ((byte[]) output)[offset] = 0x05;
    ((byte[]) output)[offset + 1] = 0x00;
    // The caller must leave two bytes free at offset.
    return 2;
  }
}
