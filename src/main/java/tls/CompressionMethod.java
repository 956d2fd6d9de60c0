/*
 * Names the one supported compression method, code 0, and decodes single bytes or byte runs into
 * constants, dropping unknown codes.
 */
package tls;

import java.util.EnumSet;
import java.util.Set;

enum CompressionMethod {
	NULL (0);
	
	public final byte code;
	
	private CompressionMethod(int code) {
		this.code = (byte) code;
	}
	
	public static CompressionMethod fromCode(byte code) {
		switch (code) {
		case 0: return NULL;
		}

		return null;
	}
	
	/**
	 * Each byte is one method; repeated zeros collapse to a single entry.
	 */
	public static Set listFromBytes(byte[] buffer, int offset, int length) {
		Set methods = EnumSet.noneOf(CompressionMethod.class);
		
		while (length > 0) {
			CompressionMethod method = fromCode(buffer[offset++]);
			length -= 1;
			
			if (method != null)
				methods.add(method);
		}
		
		return methods;
	}
}
