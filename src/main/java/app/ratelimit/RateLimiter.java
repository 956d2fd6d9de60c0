package app.ratelimit;

import util.counter.MathUtils;

/**
 * Measures the rate of recorded units per second, averaged over a sliding window that is split into slots.
 */
public class RateLimiter {
	
	// count within the window (high 32 bits) and time of the last record in ~ms (low 32 bits)
	private volatile long snapshot;

	private final long lagNanos; // lag in nanoseconds
	private final int windowUnits;
	private final int slotUnits;
	private final long slotNanos;
	private final float scale;
	private final int slotMask;
	private final int[] slots; // running total at each slot
	private int currentSlot;
	private volatile long total;
	private volatile long lastNanos;
	
	// lag 5s, window 2s, 128 slots
	public RateLimiter() {
		this(5_000, 2_000, 128); 
	}
	
	/**
	 * @param lagMillis 
	 * The time in milliseconds by which the initial time of the last record lies in the past
	 * @param windowMillis 
	 * The time span in milliseconds over which the rate is averaged
	 * @param slotCount 
	 * The number of slots the window is split into; must be a power of two and at least 4
	 */
	public RateLimiter(int lagMillis, int windowMillis, int slotCount) {
		if (lagMillis < 1 || windowMillis < 1 || slotCount < 4 || !MathUtils.isPowerOfTwo(slotCount))
			throw new IllegalArgumentException();
		
		lagNanos = 1_000_000 * (long) lagMillis;
		// A unit is 2^20 ns (about 1.05 ms); 2000 ms gives 2e9 >> 20 = 1907 units.
		windowUnits = (int) ((1_000_000 * (long) windowMillis) >> 20); // convert window to ~ms
		// 2000 ms over 128 slots is 15,625,000 ns per slot, 14 units after the shift.
		slotUnits = (int) ((1_000_000 * (long) windowMillis / slotCount) >> 20); // slot width in ~ms
		slotNanos = 1_000_000 * (long) windowMillis / slotCount; // span per slot in nanos
		// The count covers slotCount - 1 slots; with defaults 1000 * 128 / 2000 / 127 is about
		// 0.504.
		scale = 1000.0f * slotCount / windowMillis / (slotCount - 1); // converts the count within the window to units per second
		
		slotMask = slotCount - 1;
		slots = new int[slotCount]; // create buckets
		currentSlot = (int) (System.nanoTime() / slotNanos);
		total = 0L;
		// Places the initial last record just beyond the lag in the past.
		lastNanos = System.nanoTime() - lagNanos - 1L;
	}

	/**
	 * 		Call this in each processing event
	 * @param count
	 * The units that represent the action, load or event; if <i>zero</i> nothing is recorded
	 * @throws IllegalArgumentException if count is negative
	 */
	public final void record(int count) {
		if (count > 0) {
			
			lastNanos = System.nanoTime();
			int nowSlot = (int) (lastNanos / slotNanos);
			// fill the skipped slots with the current total
			if (currentSlot < nowSlot - 1) {
				// At most slotMask slots are refilled, since older ones would be overwritten
				// anyway; a 500-slot gap fills only the 127 before nowSlot.
				int start = nowSlot - Math.min(nowSlot - currentSlot - 1, slotMask);
				int value  = (int) total;
				for (int i = start, n = nowSlot; i < n; i++)
					slots[i & slotMask] = value;
			}
			total += count;
			// store the running total in the current slot
			slots[nowSlot & slotMask] = (int) total;
			currentSlot = nowSlot;
			// count since the oldest slot in the high bits, time in ~ms in the low bits
			snapshot = (((long) (int) (total - slots[(nowSlot + 1) & slotMask])) << 32) & 0xFFFFFFFF00000000L | ((lastNanos >>> 20) & 0x00000000FFFFFFFFL);
			
			onRecord();

		} else if (count < 0)
			throw new IllegalArgumentException();
	}
	
	protected void onRecord() {}
	
	/**
	 * Quick calculation, rounding losses produce small discrepancies.
	 * The rate decays linearly once the last record is older than one slot.
	 * 
	 * @return  recorded units per second over the window; 0 if the last record is older than the window
	 */
	public final float getRate() {
		long ts = snapshot;
		int recordUnits = (int) ts;
		// Both times are truncated to int; their difference stays right while under 2^31 units,
		// about 26 days.
		int currentUnits = (int) (System.nanoTime() >> 20); // convert to ~ms (2^20 ns)
		
		// last record older than the window
		if (currentUnits - recordUnits >= windowUnits)
			return 0.0f;
		int count = (int) (ts >>> 32);
		// last record older than one slot
		if (currentUnits - recordUnits > slotUnits)
			return count * scale * (windowUnits - (currentUnits - recordUnits)) / windowUnits;
		return count * scale;
	}
}
