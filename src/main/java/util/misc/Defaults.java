/*
 * Shared constants: zero-length arrays of common types, six Token instances FOUR through NINE,
 * each of its own class, and the hexadecimal digit characters.
 */
package util.misc;

@SuppressWarnings("unused")
public class Defaults {
	/**
	 * A zero-length array has no elements to change, so one instance of each can be shared.
	 */
	public static final byte[] EMPTY_BYTES = {};
	public static final int[] EMPTY_INTS = {};
	public static final double[] EMPTY_DOUBLES = {};
	public static final char[] EMPTY_CHARS = {};
	public static final String[] EMPTY_STRINGS = {};

	public static final Token FOUR = new TokenFour();
	public static final Token FIVE = new TokenFive();
	public static final Token SIX = new TokenSix();
	public static final Token SEVEN = new TokenSeven();
	public static final Token EIGHT = new TokenEight();
	public static final Token NINE = new TokenNine();

	/**
	 * These are the digits used to encode a binary byte in hexadecimal.
	 */
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
}
