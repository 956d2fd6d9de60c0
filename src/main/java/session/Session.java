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
    public List entries;
    /***
     * Transmisor.
     */
    public OctetString sender;
    /***
     * Destinatario.
     */
    public OctetString receiver;
    /***
     * Extensiones.
     */
    public List extensions;
    /***
     * Estado del apretón de manos.
     */
    public HandshakeState handshake;
    /***
     * Cifra saliente.
     */
    public BitList outboundCipher;
    /***
     * Cifra entrante.
     */
    public BitList inboundCipher;
    /***
     * Cifra pendiente.
     */
    public BitList pendingCipher;
    /***
     * Mensajes pendientes.
     */
    public List pendingMessages;
    /***
     * Intercambio de llaves.
     */
    public SignatureAlgorithm keyExchange;
    /***
     * Finalizado.
     */
    public BitList finished;
    /***
     * Indica si la sesión es del lado del servidor; en ese caso las extensiones comparten la lista de entradas.
     */
    private final boolean server;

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
    public Session(boolean server, Version version, BigInteger serial, OctetString sender, OctetString receiver, HandshakeState handshake, BitList outboundCipher, SignatureAlgorithm keyExchange)
    {
        // Kept so extensions know whether they share the entries list.
        this.server = server;
        this.version = version;
        this.serial = serial;
        // Starts empty for every session.
        this.entries = new ArrayList();
        this.sender = sender;
        this.receiver = receiver;
        // On the server side extensions and entries are the same list, so anything added to one
        // appears in the other; clients get their own list.
        this.extensions = server ? entries : new ArrayList();
        this.handshake = handshake;
        this.outboundCipher = outboundCipher;
        // The inbound and pending ciphers and the finished value stay null until set from outside
        // the constructor.
        this.inboundCipher = null;
        this.pendingCipher = null;
        // Starts empty; messages are queued here from outside the constructor.
        this.pendingMessages = new ArrayList();
        this.keyExchange = keyExchange;
        this.finished = null;
    }

    /***
     * Extiende la sesion.
     * @param extensions Datos de extension.
     */
    public void addExtensions(Extension... extensions)
    {
        // At least one extension is required; an empty call throws IllegalArgumentException before
        // the list is touched.
        if(extensions.length == 0)
            throw new IllegalArgumentException();

        this.extensions.add(extensions);
    }
}
