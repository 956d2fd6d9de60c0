package codec;

/**
 * A codec that writes its own tag; the element codecs of the composite ASN.1 codecs take it.
 */
public interface TypedCodec extends Codec
{
}
