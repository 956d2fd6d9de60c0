/*
 * Lists TLS named groups with their 16-bit ids, each split into a high and a low byte for writing.
 * fromBytes maps a big-endian two-byte id back to a constant, or to null for ids not listed.
 * readList walks a run of such ids into an EnumSet and drops unknown ids, so null never ends up in
 * the set.
 */
package tls;

import java.util.EnumSet;
import java.util.Set;

enum NamedGroup {
	SECT163K1(0x0001),
	SECT163R1(0x0002),
	SECT163R2(0x0003),
	SECT193R1(0x0004),
	SECT193R2(0x0005),
	SECT233K1(0x0006),
	SECT233R1(0x0007),
	SECT239K1(0x0008),
	SECT283K1(0x0009),
	SECT283R1(0x000a),
	SECT409K1(0x000b),
	SECT409R1(0x000c),
	SECT571K1(0x000d),
	SECT571R1(0x000e),
	SECP160K1(0x000f),
	SECP160R1(0x0010),
	SECP160R2(0x0011),
	SECP192K1(0x0012),
	SECP192R1(0x0013),
	SECP224K1(0x0014),
	SECP224R1(0x0015),
	SECP256K1(0x0016),
	SECP256R1(0x0017),
	SECP384R1(0x0018),
	SECP521R1(0x0019),
	X25519(0x001d),
	X448(0x001e),
	FFDHE2048(0x0100),
	FFDHE3072(0x0101),
	FFDHE4096(0x0102),
	FFDHE6144(0x0103),
	FFDHE8192(0x0104);
	
	public final byte idHigh, idLow;
	
	NamedGroup(int id) {
		// For example, id 0x0104 gives idHigh 0x01 and idLow 0x04; the shift and the cast split
		// the id without masking.
		idHigh = (byte) (id >> 8);
		idLow = (byte) id;
	}
	
	// Reads a big-endian 16-bit group id at the given offset.
	public static NamedGroup fromBytes(byte[] value, int offset) {
		// For example, bytes 0x00 0x1d give (0 << 8) | 0x1d = 0x001d, which is X25519. The 0xff
		// masks keep the bytes unsigned, so ids from 0x0080 up are not mangled by sign extension.
		switch ((((value[offset] & 0xff) << 8) | (value[offset + 1] & 0xff))) {
			case 0x0001: return SECT163K1;
			case 0x0002: return SECT163R1;
			case 0x0003: return SECT163R2;
			case 0x0004: return SECT193R1;
			case 0x0005: return SECT193R2;
			case 0x0006: return SECT233K1;
			case 0x0007: return SECT233R1;
			case 0x0008: return SECT239K1;
			case 0x0009: return SECT283K1;
			case 0x000a: return SECT283R1;
			case 0x000b: return SECT409K1;
			case 0x000c: return SECT409R1;
			case 0x000d: return SECT571K1;
			case 0x000e: return SECT571R1;
			case 0x000f: return SECP160K1;
			case 0x0010: return SECP160R1;
			case 0x0011: return SECP160R2;
			case 0x0012: return SECP192K1;
			case 0x0013: return SECP192R1;
			case 0x0014: return SECP224K1;
			case 0x0015: return SECP224R1;
			case 0x0016: return SECP256K1;
			case 0x0017: return SECP256R1;
			case 0x0018: return SECP384R1;
			case 0x0019: return SECP521R1;
			case 0x001d: return X25519;
			case 0x001e: return X448;
			case 0x0100: return FFDHE2048;
			case 0x0101: return FFDHE3072;
			case 0x0102: return FFDHE4096;
			case 0x0103: return FFDHE6144;
			case 0x0104: return FFDHE8192;
			default: return null;
		}
	}
	
	/**
	 * len counts bytes and is used up two at a time: with len 6, ids are read at offset, offset+2
	 * and offset+4. A len of zero or less returns an empty set. Because the EnumSet holds each
	 * group once and iterates in declaration order, repeated ids collapse and the wire order is
	 * not kept.
	 */
	public static Set readList(byte[] value, int offset, int len) {
		Set rval = EnumSet.noneOf(NamedGroup.class);
		while (len > 0) {
			NamedGroup g = fromBytes(value, offset);
			offset += 2;
			len -= 2;
			if (g != null) rval.add(g);
		}
		return rval;
	}
}
