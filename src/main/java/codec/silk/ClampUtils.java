/*
 * Works in place on the first count coefficients; count must be at least 1.
 */
package codec.silk;

/**
 * Bandwidth expansion of 16-bit filter coefficients: coefficient i is scaled by chirp^(i+1), chirp
 * in Q16 (RFC 6716, 4.2.7.5.8 applies it after a lost packet), which pulls the filter's poles in.
 */
class ClampUtils {

    static void clamp(short[] coefficients, int count, int chirp) {
        int chirpMinusOne = chirp - 65536;
        for (int i = 0; i < count - 1; i++) {
            coefficients[i] = (short) MathUtils.shiftRightRound(MathUtils.multiply(chirp, coefficients[i]), 16);
            // Each step multiplies chirp by the starting factor: with chirp 32768, a half,
            // coefficient 0 is halved, chirp drops to 16384 and coefficient 1 is quartered.
            chirp += MathUtils.shiftRightRound(MathUtils.multiply(chirp, chirpMinusOne), 16);
        }
        coefficients[count - 1] = (short) MathUtils.shiftRightRound(MathUtils.multiply(chirp, coefficients[count - 1]), 16);
    }
}
