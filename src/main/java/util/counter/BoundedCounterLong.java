package util.counter;

/**
 * Tracks a running value from inputs that wrap around at the given bit width.
 */
public class BoundedCounterLong {
	private final long mask;
	private final long halfMask;
	private long state;

	public BoundedCounterLong(int bits) {
		halfMask = 1L << (bits - 1); // 2^(bits - 1)
		mask = (1L << bits) - 1L; // 2^bits - 1
		state = 0;
	}
	
	public long update(int v) {
		// v is sign-extended to long before masking, so a negative input keeps only its low bits.
		long vMasked = v & mask;
		long sMasked = state & mask;
		long deltaMasked = vMasked - sMasked;
		// The masked difference is read as signed, so inputs that wrap keep the running value
		// counting forward.
		state += (deltaMasked & mask) | (-(deltaMasked & halfMask));
		return state;
	}
}
