/*
 * Encodes algorithm parameters as an empty OCTET STRING: tag 0x04 followed by a zero length byte.
 * It takes the same two bytes whatever the element holds.
 */
package asn1.algorithm;

import encoding.Codec;

/***
 * Class that handles an encoder of empty OCTET STRING parameters.
 */
class EmptyOctetStringEncoder implements Codec<Element, byte[]>
{
    /**
     * Must match the number of bytes write() stores; both are 2.
     */
    @Override
    public int length(Element element)
    {
        return 2;
    }

    @Override
    public int write(Element element, byte[] buffer, int index)
    {
        // Needs two free bytes from index; the second byte is always zero.
        buffer[index]     = 0x04;
        buffer[index + 1] = 0x00;

        return 2;
    }
}
