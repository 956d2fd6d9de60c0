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
 * Representa una sesión.
 */
public class Session
{
    /***
     * Versión de la sesión.
     */
    public Version version;
    /***
     * Número de serie.
     */
    public BigInteger serial;
    /***
     * Entradas.
     */
    public List issuer;
    /***
     * Transmisor.
     */
    public OctetString notBefore;
    /***
     * Destinatario.
     */
    public OctetString notAfter;
    /***
     * Extensiones.
     */
    public List subject;
    /***
     * Estado del apretón de manos.
     */
    public HandshakeState publicKeyAlgorithm;
    /***
     * Cifra saliente.
     */
    public BitList publicKey;
    /***
     * Cifra entrante.
     */
    public BitList issuerUniqueId;
    /***
     * Cifra pendiente.
     */
    public BitList subjectUniqueId;
    /***
     * Mensajes pendientes.
     */
    public List extensions;
    /***
     * Intercambio de llaves.
     */
    public SignatureAlgorithm signatureAlgorithm;
    /***
     * Finalizado.
     */
    public BitList signature;
    /***
     * Indica si la sesión es del lado del servidor; en ese caso las extensiones comparten la lista de entradas.
     */
    private final boolean selfSigned;

    /***
     * Constructor de la sesion.
     * @param server Booleano de servidor.
     * @param version Version.
     * @param serial Número de serie.
     * @param sender Id de transmisor.
     * @param receiver Id de receptor.
     * @param handshake Estado del apretón.
     * @param outboundCipher Cifra saliente.
     * @param keyExchange Intercambio de llaves.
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
     * Extiende la sesion.
     * @param extensions Datos de extension.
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
