/*
 * Hash algorithm identifiers, mapped between enum members and their one-byte codes used in
 * signature algorithm pairs.
 */
package tls;

enum HashAlgorithm {
	NONE(0), MD5(1), SHA1(2), SHA224(3), SHA256(4), SHA384(5), SHA512(6);
	public final byte code;

	HashAlgorithm(int code) {
		this.code = (byte) code;
	}

	/**
	 * Unlisted codes return null.
	 */
	public static HashAlgorithm fromCode(byte code) {
		switch (code) {
			case 0: return NONE;
			case 1: return MD5;
			case 2: return SHA1;
			case 3: return SHA224;
			case 4: return SHA256;
			case 5: return SHA384;
			case 6: return SHA512;
			default: return null;
		}
	}
}
