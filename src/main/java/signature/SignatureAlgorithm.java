package signature;

import asn1.algorithm.Element;
import encoding.Codec;
import types.ObjectIdentifier;

/**
 * A certificate signature algorithm with NULL parameters and its JCA name.
 */
public class SignatureAlgorithm extends Element
{
    public static final SignatureAlgorithm SHA256_WITH_RSA = new SignatureAlgorithm(new ObjectIdentifier(1, 2, 840, 113549, 1, 1, 11), "sha256WithRSAEncryption", "SHA256withRSA");

    public final String jcaName;

    private SignatureAlgorithm(ObjectIdentifier type, String name, String jcaName)
    {
        super(type, name, jcaName);
        this.jcaName = jcaName;
    }

    @Override
    protected Codec<Element, byte[]> getEncoder()
    {
        return nullParametersEncoder;
    }
}
