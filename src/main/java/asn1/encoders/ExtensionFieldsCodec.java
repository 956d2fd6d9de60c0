/*
 * Emits a Session's notBefore and notAfter values one after the other through
 * TaggedOctetStringCodec.INSTANCE. That instance is an OctetStringCodec, so each value gets its
 * own universal header, and a null value falls back to NullCodec instead of failing.
 * TbsCertificateCodec calls it with the whole Session, between the issuer and subject lists.
 */
package asn1.encoders;

import asn1.primitives.PrimitiveCodecBase;
import asn1.primitives.TaggedOctetStringCodec;
import session.Session;

/**
 * Writes the notBefore and then the notAfter time back to back, with no enclosing header of
 * its own.
 */
class ExtensionFieldsCodec extends PrimitiveCodecBase
{
  @Override
  protected int sizeOf(final Object obj) {
    return sizeOf((Session) obj);
  }

  @Override
  protected int encode(final Object obj, final byte[] output, final int offset) {
    return encode((Session) obj, output, offset);
  }

  /**
   * Must equal the count encode returns for the same Session, since both add up the same two parts
   * in the same order.
   */
  protected int sizeOf(final Session certificate)
  {
    int size = 0;
    size = size + TaggedOctetStringCodec.INSTANCE.computeLength(certificate.notBefore);
    size = size + TaggedOctetStringCodec.INSTANCE.computeLength(certificate.notAfter);

    return size;
  }

  protected int encode(Session certificate, byte[] output, int offset)
  {
    // index counts bytes written rather than a position, so the second value goes at offset +
    // index and index itself is the result.
    int index = 0;

    index = index + TaggedOctetStringCodec.INSTANCE.encode(certificate.notBefore, output, offset);
    index = index + TaggedOctetStringCodec.INSTANCE.encode(certificate.notAfter, output, offset + index);

    return index;
  }
}
