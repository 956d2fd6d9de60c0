package amf;

/**
 * 16-bit index value.
 */
public final class ShortIndex {

	/**
	 * Scalar value of this index,
	 */
	public final int value;

	public ShortIndex(int value) {
		// Only 0..65535 is accepted, since negative values have high bits set and are rejected.
		if ((value & ~0xFFFF) != 0) {
			throw new IllegalArgumentException();
		}
		this.value = value;
	}
}
