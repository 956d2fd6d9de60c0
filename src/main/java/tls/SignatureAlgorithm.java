/*
 * Signature algorithm identifiers, mapped between enum members and their one-byte codes.
 */
package tls;

enum SignatureAlgorithm {
	ANONYMOUS(0), RSA(1), DSA(2), ECDSA(3);
	public final byte code;

	SignatureAlgorithm(int code) {
		this.code = (byte) code;
	}

	/**
	 * Unlisted codes return null.
	 */
	public static SignatureAlgorithm fromCode(byte code) {
		switch (code) {
			case 0: return ANONYMOUS;
			case 1: return RSA;
			case 2: return DSA;
			case 3: return ECDSA;
			default: return null;
		}
	}
}
