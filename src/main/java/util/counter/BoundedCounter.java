package util.counter;

/**
 * Tracks a running value from inputs that wrap around at the given bit width.
 */
public class BoundedCounter {
	private final int mask;
	private final int halfMask;
	private int state;

	public BoundedCounter(int bits) {
		halfMask = 1 << (bits - 1); // 2^(bits - 1)
		mask = (1 << bits) - 1; // 2^bits - 1
		state = 0;
	}
	
	public int update(int v) {
		int vMasked = v & mask;
		int sMasked = state & mask;
		int deltaMasked = vMasked - sMasked;
		// The masked difference is read as signed. With bits 8, state 250 and input 3, the delta
		// is 9, so state becomes 259.
		state += (deltaMasked & mask) | (-(deltaMasked & halfMask));
		return state;
	}
	
	public int update(byte v) {
		// A negative byte is sign-extended first, and masking keeps only its low bits.
		int vMasked = v & mask;
		int sMasked = state & mask;
		int deltaMasked = vMasked - sMasked;
		state += (deltaMasked & mask) | (-(deltaMasked & halfMask));
		return state;
	}

	public int getState() {
		return state;
	}
}
