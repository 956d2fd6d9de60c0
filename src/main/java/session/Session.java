package session;

import util.bits.BitList;
import handshake.HandshakeState;
import signature.SignatureAlgorithm;
import extension.Extension;
import types.OctetString;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/***
 * Represents a certificate.
 */
public class Session
{
    /***
     * Version of the certificate.
     */
    public Version version;
    /***
     * Serial number.
     */
    public BigInteger serial;
    /***
     * Issuer.
     */
    public List issuer;
    /***
     * Start of the validity period.
     */
    public OctetString notBefore;
    /***
     * End of the validity period.
     */
    public OctetString notAfter;
    /***
     * Subject.
     */
    public List subject;
    /***
     * Algorithm of the public key.
     */
    public HandshakeState publicKeyAlgorithm;
    /***
     * Public key.
     */
    public BitList publicKey;
    /***
     * Issuer unique id.
     */
    public BitList issuerUniqueId;
    /***
     * Subject unique id.
     */
    public BitList subjectUniqueId;
    /***
     * Extensions.
     */
    public List extensions;
    /***
     * Signature algorithm.
     */
    public SignatureAlgorithm signatureAlgorithm;
    /***
     * Signature.
     */
    public BitList signature;
    /***
     * Whether the certificate is self-signed; in that case the subject shares the issuer list.
     */
    private final boolean selfSigned;

    /***
     * Session constructor.
     * @param selfSigned Whether it is self-signed.
     * @param version Version.
     * @param serial Serial number.
     * @param notBefore Start of the validity period.
     * @param notAfter End of the validity period.
     * @param publicKeyAlgorithm Algorithm of the public key.
     * @param publicKey Public key.
     * @param signatureAlgorithm Signature algorithm.
     */
    public Session(boolean selfSigned, Version version, BigInteger serial, OctetString notBefore, OctetString notAfter, HandshakeState publicKeyAlgorithm, BitList publicKey, SignatureAlgorithm signatureAlgorithm)
    {
        // Kept so the subject knows whether it shares the issuer list.
        this.selfSigned = selfSigned;
        this.version = version;
        this.serial = serial;
        // Starts empty for every certificate.
        this.issuer = new ArrayList();
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        // For a self-signed certificate subject and issuer are the same list, so anything added to one
        // appears in the other; otherwise the subject gets its own list.
        this.subject = selfSigned ? issuer : new ArrayList();
        this.publicKeyAlgorithm = publicKeyAlgorithm;
        this.publicKey = publicKey;
        // The issuer and subject unique ids and the signature stay null until set from outside
        // the constructor.
        this.issuerUniqueId = null;
        this.subjectUniqueId = null;
        // Starts empty; extensions are added here from outside the constructor.
        this.extensions = new ArrayList();
        this.signatureAlgorithm = signatureAlgorithm;
        this.signature = null;
    }

    /***
     * Adds attributes to the subject.
     * @param attributes Attribute data.
     */
    public void addSubjectAttributes(Extension... attributes)
    {
        // At least one attribute is required; an empty call throws IllegalArgumentException before
        // the list is touched.
        if(attributes.length == 0)
            throw new IllegalArgumentException();

        this.subject.add(attributes);
    }
}
