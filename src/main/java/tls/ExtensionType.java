/*
 * Maps TLS extension ids to enum constants in both directions. Each constant keeps its 16-bit id
 * as a high and a low byte for writing. fromBytes rebuilds the id from two bytes and returns null
 * for any id not listed.
 */
package tls;

enum ExtensionType {
	SERVER_NAME_INDICATION(0x0000),
	MAX_FRAGMENT_LENGTH(0x0001),
	CERTIFICATE_STATUS_REQUEST(0x0005),
	ELLIPTIC_CURVES(0x000a),
	EC_POINT_FORMATS(0x000b),
	SIGNATURE_ALGORITHMS(0x000d),
	EXTENDED_MASTER_SECRET(0x0017);
	
	public final byte idHigh, idLow;
	
	ExtensionType(int id) {
		// For example, id 0x0017 gives idHigh 0x00 and idLow 0x17; the byte cast keeps only the
		// low eight bits.
		idHigh = (byte) (id >> 8);
		idLow = (byte) id;
	}
	
	// Reads a big-endian 16-bit extension id at the given offset.
	public static ExtensionType fromBytes(byte[] value, int offset) {
		// Masking with 0xff stops a byte such as 0x80 from sign-extending before the shift.
		switch ((((value[offset] & 0xff) << 8) | (value[offset + 1] & 0xff))) {
			case 0x0000: return SERVER_NAME_INDICATION;
			case 0x0001: return MAX_FRAGMENT_LENGTH;
			case 0x0005: return CERTIFICATE_STATUS_REQUEST;
			case 0x000a: return ELLIPTIC_CURVES;
			case 0x000b: return EC_POINT_FORMATS;
			case 0x000d: return SIGNATURE_ALGORITHMS;
			case 0x0017: return EXTENDED_MASTER_SECRET;
			default: return null;
		}
	}
}
