/*
 * Encodes an element as nothing: the reported length and the count of bytes written are both zero,
 * and the buffer is never touched.
 */
package asn1.algorithm;

import encoding.Codec;

/***
 * Class that handles an empty encoder.
 */
class EmptyEncoder implements Codec<Element, byte[]>
{
    @Override
    public int length(Element element)
    {
        return 0;
    }

    @Override
    public int write(Element element, byte[] buffer, int index)
    {
        return 0;
    }
}
