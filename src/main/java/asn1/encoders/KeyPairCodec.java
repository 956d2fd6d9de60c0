/*
 * Produces the full byte form of a signed Session by handing it to three codecs in a fixed order
 * and summing their sizes; these methods add no header themselves. sizeOf and encode walk the same
 * three parts, so their totals agree as long as each delegate's computeLength matches its own
 * encode.
 */
package asn1.encoders;

import asn1.primitives.BitStringCodec;
import asn1.primitives.PrimitiveCodecBase;
import codec.Codec;
import session.Session;
import asn1.algorithm.Element;

/**
 * Encodes a Session as three consecutive parts: the TbsCertificateCodec body, the signature
 * algorithm element, then the signature bit string.
 */
public class KeyPairCodec extends PrimitiveCodecBase
{
  /**
   * Shared singleton; the private constructor keeps it the only instance.
   */
  public final static Codec INSTANCE = new KeyPairCodec();

  @Override
  protected int sizeOf(final Object obj) {
    return sizeOf((Session) obj);
  }

  @Override
  protected int encode(final Object obj, final byte[] output, final int offset) {
    return encode((Session) obj, output, offset);
  }

  private KeyPairCodec()
  {
    /* EMPTY */
  }

  protected int sizeOf(final Session keyPair)
  {
    int size;

    size = TbsCertificateCodec.INSTANCE.computeLength(keyPair);
    size = size + Element.compositeEncoder.computeLength(keyPair.signatureAlgorithm);
    size = size + BitStringCodec.INSTANCE.computeLength(keyPair.signature);

    return size;
  }

  protected int encode(Session keyPair, byte[] output, int offset)
  {
    // index is an absolute position into output, and subtracting offset at the end turns it back
    // into a byte count.
    int index = offset;

    index = index + TbsCertificateCodec.INSTANCE.encode(keyPair, output, index);
    index = index + Element.compositeEncoder.encode(keyPair.signatureAlgorithm, output, index);
    index = index + BitStringCodec.INSTANCE.encode(keyPair.signature, output, index);

    return index - offset;
  }
}
