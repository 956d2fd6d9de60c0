/*
 * Encodes algorithm parameters as the ASN.1 NULL, tag 0x05 then a zero length. It ignores the
 * element and always takes two bytes.
 */
package asn1.algorithm;

import encoding.Codec;

/***
 * Class that handles an encoder of NULL parameters.
 */
class NullParametersEncoder implements Codec<Element, byte[]>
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
        buffer[index]     = 0x05;
        buffer[index + 1] = 0x00;

        return 2;
    }
}
