/*
 * Hello extension that keeps an unrecognised body as raw bytes under its numeric type.
 */
package tls;

class OpaqueExtension extends HelloExtension {
	public final byte[] data;

	public OpaqueExtension(int type, byte[] data) {
		super(type);
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	public int getLength() {
		// Body bytes plus the 4-byte type and length header.
		return data.length + 4;
	}

	/// @param data array to be parsed
	/// @param offset data position of the extension body, immediately after its length
	public static OpaqueExtension parse(byte[] data, int offset, int length) {
		byte[] content = new byte[length];
		// The type is read from four bytes before the body, so offset must point just past a full
		// extension header as HelloExtension.parseExtension passes it.
		int type = ((data[offset - 4] & 255) << 8) + (data[offset - 3] & 255);
		System.arraycopy(data, offset, content, 0, length);
		return new OpaqueExtension(type, content);
	}
}
