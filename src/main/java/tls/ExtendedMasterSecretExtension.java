/*
 * Extended master secret extension, which carries no body and is used through one shared instance.
 */
package tls;

class ExtendedMasterSecretExtension extends FlagExtension {
	public static final ExtendedMasterSecretExtension INSTANCE = new ExtendedMasterSecretExtension();
	private ExtendedMasterSecretExtension() {
		super(ExtensionType.EXTENDED_MASTER_SECRET);
	}

	/// @param data array to be parsed
	/// @param offset data position of the extension body, immediately after its length
	public static ExtendedMasterSecretExtension parse(byte[] data, int offset, int length) {
		// Any non-empty body is treated as malformed and yields null.
		return length == 0 ? INSTANCE : null;
	}
}
