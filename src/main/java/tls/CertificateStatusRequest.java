/*
 * Certificate status request hello extension with one fixed body, shared as a single instance for
 * both sending and parsing.
 */
package tls;

class CertificateStatusRequest extends HelloExtension {
	private static final byte[] REQUEST_DATA = new byte[] {1, 0, 0, 0, 0};
	public static final CertificateStatusRequest INSTANCE;

	static {
		INSTANCE = new CertificateStatusRequest();
	}
	private CertificateStatusRequest() {
		super(ExtensionType.CERTIFICATE_STATUS_REQUEST);
	}

	public byte[] getData() {
		return REQUEST_DATA;
	}

	public int getLength() {
		// Four header bytes (type and length) plus the five-byte body.
		return 9;
	}

	/// @param data array to be parsed
	/// @param offset data position of the extension body, immediately after its length
	public static CertificateStatusRequest parse(byte[] data, int offset, int length) {
		// Accepts only a body identical to REQUEST_DATA; any other length or content yields null.
		return length == REQUEST_DATA.length
				&& data[offset] == 1 && data[++offset] == 0 && data[++offset] == 0 && data[++offset] == 0 && data[++offset] == 0
			? INSTANCE : null;
	}
}
