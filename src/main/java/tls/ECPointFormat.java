/*
 * Maps elliptic-curve point format codes 0 to 2 to constants and decodes a run of one-byte codes
 * into a set.
 */
package tls;

import java.util.EnumSet;
import java.util.Set;

enum ECPointFormat {
	UNCOMPRESSED         (0),
	ANSIX962_COMPRESSED_PRIME (1),
	ANSIX962_COMPRESSED_CHAR2 (2);
	
	public final byte code;
	
	private ECPointFormat(int code) {
		this.code = (byte) code;
	}
	
	public static ECPointFormat fromCode(byte code) {
		switch (code) {
		case 0: return UNCOMPRESSED;
		case 1: return ANSIX962_COMPRESSED_PRIME;
		case 2: return ANSIX962_COMPRESSED_CHAR2;
		}

		return null;
	}
	
	/**
	 * Takes length bytes from offset, one code each; unknown codes are skipped and repeats
	 * collapse, so 00 00 05 yields just UNCOMPRESSED.
	 */
	public static Set listFromBytes(byte[] buffer, int offset, int length) {
		Set formats = EnumSet.noneOf(ECPointFormat.class);
		
		while (length > 0) {
			ECPointFormat format = fromCode(buffer[offset++]);
			length -= 1;
			
			if (format != null)
				formats.add(format);
		}
		
		return formats;
	}
}
