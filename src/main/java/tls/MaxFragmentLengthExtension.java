/*
 * Hello extension carrying one maximum fragment length choice as a single body byte.
 */
package tls;

class MaxFragmentLengthExtension extends HelloExtension {
	public final MaxFragmentLength maxLength;

	public MaxFragmentLengthExtension(MaxFragmentLength length) {
		super(ExtensionType.MAX_FRAGMENT_LENGTH);
		this.maxLength = length;
	}

	public byte[] getData() {
		return new byte[] {maxLength.code};
	}

	public int getLength() {
		// Four header bytes plus the one-byte body.
		return 5;
	}

	/// @param data array to be parsed
	/// @param offset data position of the extension body, immediately after its length
	public static MaxFragmentLengthExtension parse(byte[] data, int offset, int length) {
		MaxFragmentLengthExtension extension = null;
		// The body must be exactly one byte holding a known code; otherwise parse returns null.
		if (length == 1) {
			MaxFragmentLength mfl = MaxFragmentLength.fromCode(data[offset]);
			if (mfl != null) {
				extension = new MaxFragmentLengthExtension(mfl);
			}
		}
		return extension;
	}
}
