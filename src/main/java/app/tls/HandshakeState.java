/*
 * Handshake progress, and whether the handler's onAttach has been called.
 */
package app.tls;

enum HandshakeState {
    HANDSHAKE, CONNECTED, ON_CONNECT_CALLED;
}
