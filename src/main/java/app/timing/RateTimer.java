/*
 * Keeps a busy fraction for each of 128 rolling intervals, scaled to 0..1023, and updates it only
 * inside start() and stop(). When the interval has moved on, each call closes the bucket of the
 * last recorded interval and fills any skipped intervals as fully busy (stop) or idle (start). It
 * then republishes a packed snapshot in the volatile state. rate() decodes that single snapshot
 * and extrapolates over intervals that have passed since, so it reads no other field.
 */
package app.timing;

import java.util.Arrays;

// Measures the share of time spent between start() and stop() over a
// rolling window of 128 intervals.

public class RateTimer {

  // The 128 buckets together span intervalMillis milliseconds
  public RateTimer(final int intervalMillis) {
    // Each bucket lasts intervalMillis·1,000,000/128 nanoseconds; the default 250 gives 3906250
    // >>> 1 = 1953125 ns, and 128 of those make 250 ms.
    this.intervalNanos = intervalMillis * 15625 >>> 1;
    buckets = new short[128];
    lastOffset = lastIndex = total = 0;
  }

  public RateTimer() {
    this(250);
  }

  // Bit 0: running, bits 1-17: sum of the buckets,
  // bits 18-27: position within the current interval, bits 28 and up: interval index
  private volatile long state;
  
  private final long startNanos = System.nanoTime();
    private long lastIndex;
    private long lastOffset;
  private boolean running;
  private final long intervalNanos;

  private final short buckets[];

  /**
   * Nanoseconds of running time counted so far in interval lastIndex.
   */
  private long total;


  public void stop() {
    if (running) {
      running = false;

      final long runningNanos = System.nanoTime() - startNanos;
      final long currentIndex = runningNanos / intervalNanos;
      final long currentOffset = runningNanos % intervalNanos;



      if (currentIndex == lastIndex)
        total += (currentOffset - lastOffset);
      else if (currentIndex - lastIndex < 127) {
        total += (intervalNanos - 1) - lastOffset;
        // Closes the old interval's bucket: for example, 976562 busy ns of 1953125 give
        // 976562·1024/1953125 = 511.
        buckets[(int) (lastIndex & 0x7F)] = (short)(((total << 10) / intervalNanos));
        for (long i=lastIndex + 1; i < currentIndex; i++)
          buckets[(int) (i & 0x7F)] = 1023;
        total = currentOffset;
      }
      else {
        // A gap of 127 or more intervals would overwrite every bucket anyway, so all are set to
        // full at once.
        Arrays.fill(buckets, (short)1023);
        total = currentOffset;
      }
      lastIndex = currentIndex;
      lastOffset = currentOffset;

      buckets[(int) (currentIndex & 0x7F)] = (short)((total << 10) / intervalNanos);

      // At most 128·1023 = 130944, which fits the 17-bit field.
      int totalSum = 0;
      for (short value : buckets) totalSum += value;

      state =
        (lastIndex << 28) |
        (((lastOffset << 10 ) / intervalNanos & 0x3FF) << 18) |
        ((totalSum & 0x1FFFF) << 1);
    }
  }

  public void start() {
    if (!running) {
      running = true;


      final long runningNanos = System.nanoTime() - startNanos;
      final long currentIndex = runningNanos / intervalNanos;
      final long currentOffset = runningNanos % intervalNanos;

      if (currentIndex != lastIndex) {
        if (currentIndex - lastIndex < 127) {
          // Here total holds only time run before the last stop, so the closed bucket gets that
          // amount and the skipped intervals count as idle.
          buckets[(int) (lastIndex & 0x7F)] = (short)(((total << 10) / intervalNanos));

          for (long i=lastIndex + 1; i < currentIndex; i++)
            buckets[(int) (i & 0x7F)] = 0;

          total = 0;
        }
        else {
          Arrays.fill(buckets, (short)0);
          total = 0;
        }
      }
      lastIndex = currentIndex;
      lastOffset = currentOffset;

      buckets[(int) (currentIndex & 0x7F)] = (short)((total << 10) / intervalNanos);

      int totalSum = 0;
      for (short value : buckets) totalSum += value;

      state =
        (lastIndex << 28) |
        (((lastOffset << 10 ) / intervalNanos & 0x3FF) << 18) |
        ((totalSum & 0x1FFFF) << 1)|1;
    }
  }
  
  public float rate() {
    // Kept to 36 bits to match the index field read back from bit 28 upward.
    final long currentIndex = ((System.nanoTime() - startNanos) / intervalNanos) & 0xFFFFFFFFFL;
    final long bstate = state;
    final long storedIndex = bstate >>> 28L;
    final float rate;
    if (currentIndex == storedIndex) {
      final int totalFromLastTimeIncludingTimeSinceThen = (int) ((bstate >> 1) & 0x1FFFF);
      final long offset = (bstate >> 18) & 0x3FF;
      // The denominator is 127 full buckets plus the elapsed part of the current one; a sum of
      // 65000 at offset 512 gives 6500000/130560 ≈ 49.8.
      rate = (totalFromLastTimeIncludingTimeSinceThen * 100f) / (127 * 1024f + offset);
    }
    else {
      final long elapsedIndices = (currentIndex - storedIndex) & 0xFFFFFFFFFL;
      if (elapsedIndices > 127)
        rate = (bstate & 1) == 1 ? 100f : 0f;
      else {
        // Intervals passed since the last update count as fully busy while running
        final int totalFromLastTimeIncludingTimeSinceThen = (int) ((bstate >> 1) & 0x1FFFF) + (int)((0x3FF - ((bstate >> 18) & 0x3FF)) * (bstate & 1));
        final long totalPossible = elapsedIndices * 131072L * (bstate & 1) + totalFromLastTimeIncludingTimeSinceThen * (128 - elapsedIndices);

        rate = totalPossible / 167770.88F;

      }
    }
    return rate;
  }
}
