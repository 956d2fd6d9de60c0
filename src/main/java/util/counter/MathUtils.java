/*
 * Holds a normal-density constant, two fixed lookup tables and a power-of-two test.
 */
package util.counter;

/**
 * Math constants, lookup tables and helpers.
 */
public class MathUtils {
	public static final double INV_SQRT_2PI = 1.0 / Math.sqrt(2 * Math.PI);

	private static final int[] EMPTY_INTS = new int[0];

	private static final int[] TABLE_32 = {
		1, 10, 2, 11, 14, 22, 3, 30,
		12, 15, 17, 19, 23, 26, 4, 31,
		9, 13, 21, 29, 16, 18, 25, 8,
		20, 28, 24, 7, 27, 6, 5, 32
	};

	private static final int[] TABLE_64 = {
		1, 59, 2, 60, 48, 54, 3, 61,
		40, 49, 28, 55, 34, 43, 4, 62,
		52, 38, 41, 50, 19, 29, 21, 56,
		31, 35, 12, 44, 15, 23, 5, 63,
		58, 47, 53, 39, 27, 33, 42, 51,
		37, 18, 20, 30, 11, 14, 22, 57,
		46, 26, 32, 36, 17, 10, 13, 45,
		25, 16, 9, 24, 8, 7, 6, 64
	};

	public static boolean isPowerOfTwo(int x) {
		// Zero and negatives fail the sign test; for x = 8, 7 & 8 is 0, while for x = 6, 5 & 6 is
		// 4.
		return x > 0 && ((x - 1) & x) == 0;
	}
}
