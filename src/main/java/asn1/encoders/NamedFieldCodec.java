/*
 * Emits a Session's public key algorithm through Element.compositeEncoder and its public key
 * through BitStringCodec.INSTANCE, returning the bytes written. TbsCertificateCodec holds one
 * instance of it as publicKeyInfoCodec and writes it right after the subject list.
 */
package asn1.encoders;

import asn1.primitives.BitStringCodec;
import asn1.primitives.PrimitiveCodecBase;
import session.Session;
import asn1.algorithm.Element;

/**
 * Writes the public key algorithm element and then the public key bit string back to back, with no
 * enclosing header.
 */
class NamedFieldCodec extends PrimitiveCodecBase
{
  @Override
  protected int sizeOf(final Object obj) {
    return sizeOf((Session) obj);
  }

  @Override
  protected int encode(final Object obj, final byte[] output, final int offset) {
    return encode((Session) obj, output, offset);
  }

  protected int sizeOf(final Session certificate)
  {
    int size = 0;
    size = size + Element.compositeEncoder.computeLength(certificate.publicKeyAlgorithm);
    size = size + BitStringCodec.INSTANCE.computeLength(certificate.publicKey);

    return size;
  }

  protected int encode(Session certificate, byte[] output, int offset)
  {
    // Relative count: the bit string starts at offset + index, and index is returned as the total
    // length.
    int index = 0;

    index = index + Element.compositeEncoder.encode(certificate.publicKeyAlgorithm, output, offset);
    index = index + BitStringCodec.INSTANCE.encode(certificate.publicKey, output, offset + index);

    return index;
  }
}
