package types;

/**
 * The class bits of an ASN.1 identifier octet.
 */
public enum TagClass
{
    UNIVERSAL(0x00), APPLICATION(0x40), CONTEXT_SPECIFIC(0x80), PRIVATE(0xC0);

    public final int bits;

    TagClass(int bits)
    {
        this.bits = bits;
    }
}
