/*
 * Base for extensions whose presence alone carries meaning, so their body is always empty.
 */
package tls;

class FlagExtension extends HelloExtension {
	private static final byte[] EMPTY = new byte[0];
	private final ExtensionType type;

	public FlagExtension(ExtensionType id) {
		super(id);
		type = id;
	}

	public byte[] getData() {
		return EMPTY;
	}

	public int getLength() {
		// Only the 4-byte type and length header is encoded.
		return 4;
	}
}
