package types;

import java.nio.charset.StandardCharsets;

/**
 * An ASN.1 time as its text: GeneralizedTime (tag 24, "yyyyMMddHHmmssZ") when generalized, else
 * UTCTime (tag 23, "yyMMddHHmmssZ").
 */
public class OctetString
{
    public final boolean generalized;
    private final String text;

    public OctetString(String text, boolean generalized)
    {
        this.text = text;
        this.generalized = generalized;
    }

    public byte[] toBytes()
    {
        return text.getBytes(StandardCharsets.US_ASCII);
    }
}
