/*
 * Maximum fragment length choices, mapped between enum members and their one-byte codes.
 */
package tls;

enum MaxFragmentLength {
	MAX_512(1), MAX_1024(2), MAX_2048(3), MAX_4096(4);
	public final byte code;

	MaxFragmentLength(int code) {
		this.code = (byte)code;
	}

	/**
	 * Codes outside 1 to 4 return null.
	 */
	public static MaxFragmentLength fromCode(byte code) {
		switch (code) {
			case 1: return MAX_512;
			case 2: return MAX_1024;
			case 3: return MAX_2048;
			case 4: return MAX_4096;
			default: return null;
		}
	}
}
