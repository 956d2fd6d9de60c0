/*
 * Unchecked, message-less error for engine results this layer cannot recover from.
 */
package app.tls;

@SuppressWarnings("serial")
class TlsException extends RuntimeException {
}
