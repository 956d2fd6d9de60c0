/*
 * Protocol versions, each stored as a major and minor byte taken from a two-byte value.
 */
package tls;

enum ProtocolVersion {
	SSL_3_0(0x0300), TLS_1_0(0x0301), TLS_1_1(0x0302), TLS_1_2(0x0303);
	public final byte major, minor;

	/**
	 * For example 0x0303 gives major 3 and minor 3.
	 */
	ProtocolVersion(int value) {
		this.major = (byte)(value >> 8);
		this.minor = (byte)value;
	}

	/// @param data array in which to read the value
	/// @param index index of the leading byte
	/// @return corresponding enumeration member, or null if invalid
	public static ProtocolVersion fromBytes(byte[] data, int index) {
		ProtocolVersion version = null;
		// Only a major byte of 3 with a minor byte from 0 to 3 maps to a member; anything else
		// returns null.
		if (data[index] == 3) {
			switch (data[index + 1]) {
				case 0: version = SSL_3_0; break;
				case 1: version = TLS_1_0; break;
				case 2: version = TLS_1_1; break;
				case 3: version = TLS_1_2; break;
			}
		}
		return version;
	}
}
