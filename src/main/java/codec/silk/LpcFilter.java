/*
 * Lets a signal be filtered in pieces: mem links one call to the next, so the filter runs as if
 * the pieces were one stream.
 */
package codec.silk;

/**
 * FIR filter in Q12: y[i] = x[i] + sum over j of num[j] * x[i - j - 1], rounded and saturated to 16
 * bits. Samples before the first input come from mem, newest first; mem is left holding the last
 * order inputs, newest first.
 */
class LpcFilter {

    static void filter(short[] x, int xOffset, short[] num, short[] y, int yOffset, int n, int order, short[] mem) {
        for (int i = 0; i < n; i++) {
            int sum = x[xOffset + i] << 12;
            for (int j = 0; j < order; j++) {
                int back = i - j - 1;
                // A back below 0 reaches into the history: back -1 reads mem[0], the newest
                // earlier input.
                sum += num[j] * (back >= 0 ? x[xOffset + back] : mem[-back - 1]);
            }
            // The Q12 sum is rounded back to a sample and held to the 16-bit range.
            y[yOffset + i] = (short) MathUtils.clamp(MathUtils.shiftRightRound(sum, 12), Short.MIN_VALUE, Short.MAX_VALUE);
        }
        for (int j = 0; j < order; j++) {
            mem[j] = j < n ? x[xOffset + n - j - 1] : mem[j - n];
        }
    }
}
