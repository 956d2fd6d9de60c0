/*
 * Lists cipher suites with their two-byte identifiers and turns raw bytes back into constants.
 * Each constant splits its identifier into a high and a low byte at construction. fromBytes
 * decodes one pair by switching first on the high byte, then on the low one. listFromBytes walks a
 * run of such pairs, calling fromBytes for each and collecting the known ones into a set. Unknown
 * identifiers decode to null and are dropped from lists rather than raising an error.
 */
package tls;

import java.util.EnumSet;
import java.util.Set;

enum CipherSuite {
	TLS_NULL_WITH_NULL_NULL                     (0x0000),
	TLS_RSA_WITH_NULL_MD5                       (0x0001),
	TLS_RSA_WITH_NULL_SHA                       (0x0002),
	TLS_RSA_WITH_NULL_SHA256                    (0x003B),
	TLS_RSA_WITH_RC4_128_MD5                    (0x0004),
	TLS_RSA_WITH_RC4_128_SHA                    (0x0005),
	TLS_RSA_WITH_3DES_EDE_CBC_SHA               (0x000A),
	TLS_RSA_WITH_AES_128_CBC_SHA                (0x002F),
	TLS_RSA_WITH_AES_256_CBC_SHA                (0x0035),
	TLS_RSA_WITH_AES_128_CBC_SHA256             (0x003C),
	TLS_RSA_WITH_AES_256_CBC_SHA256             (0x003D),
	TLS_DH_DSS_WITH_3DES_EDE_CBC_SHA            (0x000D),
	TLS_DH_RSA_WITH_3DES_EDE_CBC_SHA            (0x0010),
	TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA           (0x0013),
	TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA           (0x0016),
	TLS_DH_DSS_WITH_AES_128_CBC_SHA             (0x0030),
	TLS_DH_RSA_WITH_AES_128_CBC_SHA             (0x0031),
	TLS_DHE_DSS_WITH_AES_128_CBC_SHA            (0x0032),
	TLS_DHE_RSA_WITH_AES_128_CBC_SHA            (0x0033),
	TLS_DH_DSS_WITH_AES_256_CBC_SHA             (0x0036),
	TLS_DH_RSA_WITH_AES_256_CBC_SHA             (0x0037),
	TLS_DHE_DSS_WITH_AES_256_CBC_SHA            (0x0038),
	TLS_DHE_RSA_WITH_AES_256_CBC_SHA            (0x0039),
	TLS_DH_DSS_WITH_AES_128_CBC_SHA256          (0x003E),
	TLS_DH_RSA_WITH_AES_128_CBC_SHA256          (0x003F),
	TLS_DHE_DSS_WITH_AES_128_CBC_SHA256         (0x0040),
	TLS_DHE_RSA_WITH_AES_128_CBC_SHA256         (0x0067),
	TLS_DH_DSS_WITH_AES_256_CBC_SHA256          (0x0068),
	TLS_DH_RSA_WITH_AES_256_CBC_SHA256          (0x0069),
	TLS_DHE_DSS_WITH_AES_256_CBC_SHA256         (0x006A),
	TLS_DHE_RSA_WITH_AES_256_CBC_SHA256         (0x006B),
	TLS_DH_ANON_WITH_RC4_128_MD5                (0x0018),
	TLS_DH_ANON_WITH_3DES_EDE_CBC_SHA           (0x001B),
	TLS_DH_ANON_WITH_AES_128_CBC_SHA            (0x0034),
	TLS_DH_ANON_WITH_AES_256_CBC_SHA            (0x003A),
	TLS_DH_ANON_WITH_AES_128_CBC_SHA256         (0x006C),
	TLS_DH_ANON_WITH_AES_256_CBC_SHA256         (0x006D),
	TLS_RSA_WITH_AES_128_GCM_SHA256             (0x009C),
	TLS_RSA_WITH_AES_256_GCM_SHA384             (0x009D),
	TLS_DHE_RSA_WITH_AES_128_GCM_SHA256         (0x009E),
	TLS_DHE_RSA_WITH_AES_256_GCM_SHA384         (0x009F),
	TLS_DH_RSA_WITH_AES_128_GCM_SHA256          (0x00A0),
	TLS_DH_RSA_WITH_AES_256_GCM_SHA384          (0x00A1),
	TLS_DHE_DSS_WITH_AES_128_GCM_SHA256         (0x00A2),
	TLS_DHE_DSS_WITH_AES_256_GCM_SHA384         (0x00A3),
	TLS_DH_DSS_WITH_AES_128_GCM_SHA256          (0x00A4),
	TLS_DH_DSS_WITH_AES_256_GCM_SHA384          (0x00A5),
	TLS_DH_ANON_WITH_AES_128_GCM_SHA256         (0x00A6),
	TLS_DH_ANON_WITH_AES_256_GCM_SHA384         (0x00A7),
	TLS_AES_128_GCM_SHA256                      (0x1301),
	TLS_AES_256_GCM_SHA384                      (0x1302),
	TLS_CHACHA20_POLY1305_SHA256                (0x1303),
	TLS_AES_128_CCM_SHA256                      (0x1304),
	TLS_AES_128_CCM_8_SHA256                    (0x1305),
	TLS_ECDHE_ECDSA_WITH_NULL_SHA               (0xC006),
	TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA       (0xC008),
	TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA        (0xC009),
	TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA        (0xC00A),
	TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256     (0xC02B),
	TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384     (0xC02C),
	TLS_ECDHE_RSA_WITH_NULL_SHA                 (0xC010),
	TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA         (0xC012),
	TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA          (0xC013),
	TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA          (0xC014),
	TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256       (0xC02F),
	TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384       (0xC030),
	TLS_ECDH_ANON_WITH_NULL_SHA                 (0xC015),
	TLS_ECDH_ANON_WITH_3DES_EDE_CBC_SHA         (0xC017),
	TLS_ECDH_ANON_WITH_AES_128_CBC_SHA          (0xC018),
	TLS_ECDH_ANON_WITH_AES_256_CBC_SHA          (0xC019);
	
	/**
	 * Upper byte of the identifier; for the 0xC0xx suites it is stored as the negative byte -64.
	 */
	public final byte idHigh;
	/**
	 * Lower byte of the identifier, e.g. 0x2B for 0xC02B.
	 */
	public final byte idLow;
	
	/**
	 * Shifting right by eight and casting keeps bits 8-15 for idHigh, while the plain cast keeps
	 * bits 0-7: 0xC02F gives idHigh (byte) 0xC0 and idLow 0x2F. Identifiers above 0xFFFF would
	 * lose bits, but every listed one fits in sixteen.
	 */
	private CipherSuite(int id) {
		this.idHigh = (byte) (id >> 8);
		this.idLow  = (byte) (id);
	}
	
	/**
	 * Decodes the pair at buffer[offset] and buffer[offset + 1] into a constant, or null if the
	 * pair is not listed. The second byte is read only when the first is 0x00, 0x13 or 0xC0, so in
	 * those cases the buffer must hold two bytes from offset or an ArrayIndexOutOfBoundsException
	 * follows. Example: bytes 0x13 0x02 take the 0x13 branch and return TLS_AES_256_GCM_SHA384.
	 */
	public static CipherSuite fromBytes(byte[] buffer, int offset) {
		// Java bytes are signed, so any byte value of 0x80 or more must appear as a (byte) cast in
		// the cases to compare equal.
		switch (buffer[offset]) {
		case 0x00:
			switch (buffer[offset + 1]) {
			case 0x00: return TLS_NULL_WITH_NULL_NULL;
			case 0x01: return TLS_RSA_WITH_NULL_MD5;
			case 0x02: return TLS_RSA_WITH_NULL_SHA;
			case 0x3B: return TLS_RSA_WITH_NULL_SHA256;
			case 0x04: return TLS_RSA_WITH_RC4_128_MD5;
			case 0x05: return TLS_RSA_WITH_RC4_128_SHA;
			case 0x0A: return TLS_RSA_WITH_3DES_EDE_CBC_SHA;
			case 0x2F: return TLS_RSA_WITH_AES_128_CBC_SHA;
			case 0x35: return TLS_RSA_WITH_AES_256_CBC_SHA;
			case 0x3C: return TLS_RSA_WITH_AES_128_CBC_SHA256;
			case 0x3D: return TLS_RSA_WITH_AES_256_CBC_SHA256;
			case 0x0D: return TLS_DH_DSS_WITH_3DES_EDE_CBC_SHA;
			case 0x10: return TLS_DH_RSA_WITH_3DES_EDE_CBC_SHA;
			case 0x13: return TLS_DHE_DSS_WITH_3DES_EDE_CBC_SHA;
			case 0x16: return TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA;
			case 0x30: return TLS_DH_DSS_WITH_AES_128_CBC_SHA;
			case 0x31: return TLS_DH_RSA_WITH_AES_128_CBC_SHA;
			case 0x32: return TLS_DHE_DSS_WITH_AES_128_CBC_SHA;
			case 0x33: return TLS_DHE_RSA_WITH_AES_128_CBC_SHA;
			case 0x36: return TLS_DH_DSS_WITH_AES_256_CBC_SHA;
			case 0x37: return TLS_DH_RSA_WITH_AES_256_CBC_SHA;
			case 0x38: return TLS_DHE_DSS_WITH_AES_256_CBC_SHA;
			case 0x39: return TLS_DHE_RSA_WITH_AES_256_CBC_SHA;
			case 0x3E: return TLS_DH_DSS_WITH_AES_128_CBC_SHA256;
			case 0x3F: return TLS_DH_RSA_WITH_AES_128_CBC_SHA256;
			case 0x40: return TLS_DHE_DSS_WITH_AES_128_CBC_SHA256;
			case 0x67: return TLS_DHE_RSA_WITH_AES_128_CBC_SHA256;
			case 0x68: return TLS_DH_DSS_WITH_AES_256_CBC_SHA256;
			case 0x69: return TLS_DH_RSA_WITH_AES_256_CBC_SHA256;
			case 0x6A: return TLS_DHE_DSS_WITH_AES_256_CBC_SHA256;
			case 0x6B: return TLS_DHE_RSA_WITH_AES_256_CBC_SHA256;
			case 0x18: return TLS_DH_ANON_WITH_RC4_128_MD5;
			case 0x1B: return TLS_DH_ANON_WITH_3DES_EDE_CBC_SHA;
			case 0x34: return TLS_DH_ANON_WITH_AES_128_CBC_SHA;
			case 0x3A: return TLS_DH_ANON_WITH_AES_256_CBC_SHA;
			case 0x6C: return TLS_DH_ANON_WITH_AES_128_CBC_SHA256;
			case 0x6D: return TLS_DH_ANON_WITH_AES_256_CBC_SHA256;
			// From here on the low bytes are 0x80 or above and read as negative values, e.g. 0x9C
			// is -100, hence the casts; without them the case constants would not fit a byte and
			// would not compile.
			case (byte) 0x9C: return TLS_RSA_WITH_AES_128_GCM_SHA256;
			case (byte) 0x9D: return TLS_RSA_WITH_AES_256_GCM_SHA384;
			case (byte) 0x9E: return TLS_DHE_RSA_WITH_AES_128_GCM_SHA256;
			case (byte) 0x9F: return TLS_DHE_RSA_WITH_AES_256_GCM_SHA384;
			case (byte) 0xA0: return TLS_DH_RSA_WITH_AES_128_GCM_SHA256;
			case (byte) 0xA1: return TLS_DH_RSA_WITH_AES_256_GCM_SHA384;
			case (byte) 0xA2: return TLS_DHE_DSS_WITH_AES_128_GCM_SHA256;
			case (byte) 0xA3: return TLS_DHE_DSS_WITH_AES_256_GCM_SHA384;
			case (byte) 0xA4: return TLS_DH_DSS_WITH_AES_128_GCM_SHA256;
			case (byte) 0xA5: return TLS_DH_DSS_WITH_AES_256_GCM_SHA384;
			case (byte) 0xA6: return TLS_DH_ANON_WITH_AES_128_GCM_SHA256;
			case (byte) 0xA7: return TLS_DH_ANON_WITH_AES_256_GCM_SHA384;
			}

			// Any other low byte under high byte 0x00, such as 0x03, has no constant.
			return null;

		case 0x13:
			switch (buffer[offset + 1]) {
			case 0x01: return TLS_AES_128_GCM_SHA256;
			case 0x02: return TLS_AES_256_GCM_SHA384;
			case 0x03: return TLS_CHACHA20_POLY1305_SHA256;
			case 0x04: return TLS_AES_128_CCM_SHA256;
			case 0x05: return TLS_AES_128_CCM_8_SHA256;
			}

			return null;

		// Cast for the same signed-byte reason: 0xC0 is -64 as a byte.
		case (byte) 0xC0:
			switch (buffer[offset + 1]) {
			case 0x06: return TLS_ECDHE_ECDSA_WITH_NULL_SHA;
			case 0x08: return TLS_ECDHE_ECDSA_WITH_3DES_EDE_CBC_SHA;
			case 0x09: return TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA;
			case 0x0A: return TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA;
			case 0x2B: return TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256;
			case 0x2C: return TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384;
			case 0x10: return TLS_ECDHE_RSA_WITH_NULL_SHA;
			case 0x12: return TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA;
			case 0x13: return TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA;
			case 0x14: return TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA;
			case 0x2F: return TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256;
			case 0x30: return TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384;
			case 0x15: return TLS_ECDH_ANON_WITH_NULL_SHA;
			case 0x17: return TLS_ECDH_ANON_WITH_3DES_EDE_CBC_SHA;
			case 0x18: return TLS_ECDH_ANON_WITH_AES_128_CBC_SHA;
			case 0x19: return TLS_ECDH_ANON_WITH_AES_256_CBC_SHA;
			}

			return null;
		}

		// High bytes with no branch, for example 0xCC, return null without reading the second
		// byte.
		return null;
	}
	
	/**
	 * Reads length bytes from offset as consecutive two-byte identifiers and returns the
	 * recognised suites. Because the result is an EnumSet, duplicates collapse and iteration
	 * follows declaration order, not wire or numeric order: a list 00 04 00 3B iterates
	 * TLS_RSA_WITH_NULL_SHA256 before TLS_RSA_WITH_RC4_128_MD5. A length of zero or less returns
	 * an empty set.
	 */
	public static Set listFromBytes(byte[] buffer, int offset, int length) {
		Set suites = EnumSet.noneOf(CipherSuite.class);
		
		// Each pass consumes two bytes, so length is expected to be even; with length 4 the loop
		// runs twice, at offset and offset + 2.
		while (length > 0) {
			CipherSuite suite = fromBytes(buffer, offset);
			offset += 2;
			length -= 2;
			
			// Unknown identifiers yield null and are skipped, so the set holds only constants.
			if (suite != null)
				suites.add(suite);
		}
		
		return suites;
	}
}
