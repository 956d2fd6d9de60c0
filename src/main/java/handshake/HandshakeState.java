/*
 * Provides the one RSA element, using the rsaEncryption object identifier and the inherited
 * nullParametersEncoder for its encoding. The private constructor keeps RSA the only instance.
 */
package handshake;

import asn1.algorithm.Element;
import encoding.Codec;
import types.ObjectIdentifier;

/**
 * The algorithm of a certificate's public key: rsaEncryption with NULL parameters.
 */
public class HandshakeState extends Element
{
    public static final HandshakeState RSA = new HandshakeState(new ObjectIdentifier(1, 2, 840, 113549, 1, 1, 1), "rsaEncryption", "RSA");

    private HandshakeState(ObjectIdentifier type, String name, String label)
    {
        super(type, name, label);
    }

    @Override
    protected Codec<Element, byte[]> getEncoder()
    {
        return nullParametersEncoder;
    }
}
