/*
 * Stateless static helpers that let the SILK decoder's fixed-point steps follow the specification:
 * rounding shifts, products at several precisions, a reciprocal refined by one correction step,
 * and a log-to-linear curve.
 */
package codec.silk;

/**
 * The fixed-point primitives of the SILK decoder (RFC 6716), as 32-bit signed arithmetic unless a
 * name says otherwise. toUnsigned keeps the range coder's 32-bit unsigned values in a long.
 */
class MathUtils {

    /** Fails on a broken invariant of the decoder, which only a coding fault can cause. */
    static void check(boolean condition) {
        if (!condition) {
            throw new IllegalStateException("codec.silk invariant violated");
        }
    }

    static long toUnsigned(long value) {
        return value & 0xffffffffL;
    }

    static int unsignedByte(byte value) {
        return value & 0xff;
    }

    static long min(long a, long b) {
        return a < b ? a : b;
    }

    static int minInt(int a, int b) {
        return a < b ? a : b;
    }

    static int max(int a, int b) {
        return a > b ? a : b;
    }

    static int abs(int a) {
        return a > 0 ? a : -a;
    }

    /** Number of significant bits of a 32-bit unsigned value; 0 for 0. */
    static int bitLength(long value) {
        // Counts bits after masking to 32 bits, so bitLength(5) is 3 and bitLength(-1) is 32.
        return 64 - Long.numberOfLeadingZeros(toUnsigned(value));
    }

    static int leadingZeros(int value) {
        return Integer.numberOfLeadingZeros(value);
    }

    /** value limited to lo..hi; both clamp and clampTo are the specification's limit. */
    static int clamp(int value, int lo, int hi) {
        return value < lo ? lo : (value > hi ? hi : value);
    }

    static int clampTo(int value, int lo, int hi) {
        return clamp(value, lo, hi);
    }

    static int shiftLeft(int a, int shift) {
        return a << shift;
    }

    static int shiftLeft32(int a, int shift) {
        return a << shift;
    }

    static int shiftRight(int a, int shift) {
        return a >> shift;
    }

    /** a >> shift, rounded to nearest. */
    static int shiftRightRound(int a, int shift) {
        // Ties round up, and shift must be at least 1. With shift 2, 5 gives 1 (from 1.25) and 6
        // gives 2 (from 1.5).
        return shift == 1 ? (a >> 1) + (a & 1) : ((a >> (shift - 1)) + 1) >> 1;
    }

    static int multiply(int a, int b) {
        return a * b;
    }

    /** Product of the low 16 bits of each, signed. */
    static int multiply16(int a, int b) {
        // The casts drop the upper bits first, so multiply16(0x10005, 3) is 15.
        return (short) a * (short) b;
    }

    /** Same product as multiply16: the specification's table offset of a lag in ms at a rate in kHz. */
    static int tableOffset(int a, int b) {
        return multiply16(a, b);
    }

    /** (a * low 16 bits of b, signed) >> 16. */
    static int multiplyByShort(int a, int b) {
        // b is cut to its low 16 bits, signed, and the product is formed in 64 bits so it cannot
        // overflow before the shift.
        return (int) ((a * (long) (short) b) >> 16);
    }

    /** a + (b * low 16 bits of c, signed) >> 16. */
    static int multiplyAddShort(int a, int b, int c) {
        return a + multiplyByShort(b, c);
    }

    /** (a * b) >> 16, both 32 bits. */
    static int multiplyQ16(int a, int b) {
        return (int) (((long) a * b) >> 16);
    }

    /** (a * b) >> 32: the high word of the 64-bit product. */
    static int multiplyHigh(int a, int b) {
        return (int) (((long) a * b) >> 32);
    }

    /** (a * b) >> shift in 64 bits, rounded to nearest. */
    static int multiplyShift(int a, int b, int shift) {
        long product = (long) a * b;
        return (int) (shift == 1 ? (product >> 1) + (product & 1) : ((product >> (shift - 1)) + 1) >> 1);
    }

    /** a / b with a 32-bit numerator and a 16-bit denominator. */
    static int divide(int a, int b) {
        return a / b;
    }

    /**
     * An approximation of (1 << q) / b, good to about 14 bits refined once (the specification's
     * variable-Q inverse).
     */
    static int inverse(int b, int q) {
        check(b != 0);
        // headroom shifts b so that its top magnitude bit sits at bit 30, which keeps the most
        // precision for the estimate.
        int headroom = leadingZeros(abs(b)) - 1;
        int normalized = b << headroom;
        int approx = divide(Integer.MAX_VALUE >> 2, normalized >> 16);
        int result = approx << 16;
        int error = ((1 << 29) - multiplyByShort(normalized, approx)) << 3;
        result = result + multiplyQ16(error, approx);
        // shift converts from the normalized scale to Q q. A non-positive shift becomes a left
        // shift after clamping, so nothing overflows, and a shift of 32 or more gives 0. For
        // inverse(3, 16): headroom is 29, approx is 21845, the refined result 1431655765 >> 16 is
        // 21845, about 65536 / 3.
        int shift = 61 - headroom - q;
        if (shift <= 0) {
            int limit = Integer.MAX_VALUE >> -shift;
            return clamp(result, Integer.MIN_VALUE >> -shift, limit) << -shift;
        }
        return shift < 32 ? result >> shift : 0;
    }

    /** 2^(x / 128) in Q16 by a piecewise parabola; x is log2 in Q7. */
    static int log2ToLinear(int x) {
        // Saturates outside the range: a negative x gives 0, and x from 3967 up gives
        // Integer.MAX_VALUE.
        if (x < 0) {
            return 0;
        }
        if (x >= 3967) {
            return Integer.MAX_VALUE;
        }
        int out = 1 << (x >> 7);
        int fraction = x & 0x7f;
        int curve = multiplyAddShort(fraction, multiply16(fraction, 128 - fraction), -174);
        // Below 2048 out is small, so out * curve is formed before the shift for precision; above
        // it, out is shifted first so the product fits. For x = 2112: out is 65536, fraction 64,
        // curve 53, and the result is 65536 + 512 * 53 = 92672.
        if (x < 2048) {
            return out + ((out * curve) >> 7);
        }
        return out + (out >> 7) * curve;
    }
}
