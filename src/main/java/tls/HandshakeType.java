/*
 * Handshake message types, mapped between enum members and their one-byte wire codes.
 */
package tls;

enum HandshakeType {
	HELLO_REQUEST(0), CLIENT_HELLO(1), SERVER_HELLO(2), CERTIFICATE(11), SERVER_KEY_EXCHANGE(12),
	CERTIFICATE_REQUEST(13), SERVER_HELLO_DONE(14), CERTIFICATE_VERIFY(15), CLIENT_KEY_EXCHANGE(16), FINISHED(20);
	/**
	 * Written as the first byte of a handshake message, as CertificateMessage.encode does with
	 * CERTIFICATE.
	 */
	public final byte code;

	HandshakeType(int code) {
		this.code = (byte) code;
	}

	/**
	 * Codes not listed, including those between the listed values, return null.
	 */
	public static HandshakeType fromCode(byte code) {
		switch (code) {
			case 0: return HELLO_REQUEST;
			case 1: return CLIENT_HELLO;
			case 2: return SERVER_HELLO;
			case 11: return CERTIFICATE;
			case 12: return SERVER_KEY_EXCHANGE;
			case 13: return CERTIFICATE_REQUEST;
			case 14: return SERVER_HELLO_DONE;
			case 15: return CERTIFICATE_VERIFY;
			case 16: return CLIENT_KEY_EXCHANGE;
			case 20: return FINISHED;
			default: return null;
		}
	}
}
