package asn1.algorithm;

import asn1.primitives.ObjectIdentifierCodec;
import asn1.primitives.PrimitiveCodecBase;

/***
 * Represents a general encoder.
 */
class CompositeEncoder extends PrimitiveCodecBase<Element>
{
    @Override
    protected int sizeOf(Element element)
    {
        // Must equal what encode() writes. For example, an 11-byte type with the empty octet string
        // encoder gives 13.
        return ObjectIdentifierCodec.INSTANCE.computeLength(element.type) + element.getEncoder().length(element);
    }

    @Override
    protected int encode(Element element, byte[] buffer, int index)
    {
        int total = 0;

        // The type goes at index and the element's own encoding follows directly after it; the
        // caller's buffer needs sizeOf bytes from index.
        total += ObjectIdentifierCodec.INSTANCE.encode(element.type, buffer, index);
        total += element.getEncoder().write(element, buffer, index + total);

        return total;
    }
}
