/*
 * Common base for hello extensions: it holds the two-byte type, while subclasses supply the body
 * bytes and total encoded length. parseExtension reads an extension header and dispatches to the
 * parser for that type, falling back to an opaque container for types it has no parser for.
 */
package tls;

abstract class HelloExtension {
	/**
	 * Extension type split into its high and low bytes, ready for writing.
	 */
	public final byte typeHigh, typeLow;

	/**
	 * Used for arbitrary numeric types that have no ExtensionType member, such as opaque
	 * extensions.
	 */
	public HelloExtension(int type) {
		typeHigh = (byte)(type >> 8);
		typeLow = (byte)type;
	}

	public HelloExtension(ExtensionType id) {
		typeHigh = id.idHigh;
		typeLow = id.idLow;
	}

	public abstract byte[] getData();
	public abstract int getLength();

	/// @param data array to be parsed
	/// @param offset data position of the extension type, which is followed by the length
	public static HelloExtension parseExtension(byte[] data, int offset, int maxLength) {
		HelloExtension extension;
		ExtensionType type = ExtensionType.fromBytes(data, offset);
		// Skips the two type bytes and reads the two-byte body length, leaving offset on the last
		// length byte so each ++offset below lands on the first body byte.
		int length = ((data[offset += 2] & 255) << 8) + (data[++offset] & 255);
		// The 4-byte header plus the body must fit in the space left: a body of 10 needs maxLength
		// of at least 14. Null signals a malformed extension, as it does from each parser.
		if (maxLength < (length + 4)) {
			extension = null;
		} else if (type == null) {
			// Types that ExtensionType cannot map are kept with their raw body.
			extension = OpaqueExtension.parse(data, ++offset, length);
		} else switch (type) {
			case SERVER_NAME_INDICATION: extension = ServerNameExtension.parse(data, ++offset, length); break;
			case MAX_FRAGMENT_LENGTH: extension = MaxFragmentLengthExtension.parse(data, ++offset, length); break;
			case CERTIFICATE_STATUS_REQUEST: extension = CertificateStatusRequest.parse(data, ++offset, length); break;
			case ELLIPTIC_CURVES: extension = EllipticCurvesExtension.parse(data, ++offset, length); break;
			case EC_POINT_FORMATS: extension = EcPointFormatsExtension.parse(data, ++offset, length); break;
			case SIGNATURE_ALGORITHMS: extension = SignatureAlgorithmsExtension.parse(data, ++offset, length); break;
			case EXTENDED_MASTER_SECRET: extension = ExtendedMasterSecretExtension.parse(data, ++offset, length); break;
			default: extension = OpaqueExtension.parse(data, ++offset, length); break;
		}
		return extension;
	}
}
