/*
 * Record content types, mapped between enum members and their one-byte wire codes.
 */
package tls;

enum ContentType {
	CHANGE_CIPHER_SPEC(20), ALERT(21), HANDSHAKE(22), APPLICATION_DATA(23);
	public final byte code;

	ContentType(int code) {
		this.code = (byte)code;
	}

	/**
	 * Unknown codes return null.
	 */
	public static ContentType fromCode(byte code) {
		switch (code) {
			case 20: return CHANGE_CIPHER_SPEC;
			case 21: return ALERT;
			case 22: return HANDSHAKE;
			case 23: return APPLICATION_DATA;
			default: return null;
		}
	}
}
