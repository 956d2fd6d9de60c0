/*
 * Pairs the two alert levels with their one-byte codes; fromCode yields null for other bytes.
 */
package tls;

enum AlertLevel {
	WARNING (1),
	FATAL   (2);
	
	public final byte code;
	
	private AlertLevel(int code) {
		this.code = (byte) code;
	}
	
	public static AlertLevel fromCode(byte code) {
		switch (code) {
		case 1: return WARNING;
		case 2: return FATAL;
		}

		return null;
	}
}
