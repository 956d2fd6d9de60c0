package app.codec.varint;

import serial.DecodeStateException;
import codec.Decoder;
import codec.DecoderFactory;
import id.ClientId;

/**
 * Decoder for variable-length non-negative IDs. Uses a big-endian prefix
 * code with exponential range steps; a zero lead byte is the null ID, and
 * single-byte values are offset by one so that 0 is encoded as 0x01.
 *
 * @see LongEncoder
 */
public class LongDecoder implements Decoder {

	/**
	 * Singleton factory instance.
	 */
	public static final DecoderFactory FACTORY = new LongDecoderFactory();
	
	/**
	 * Value offsets by number of tail bytes.
	 */
	private static final long THRESHOLDS[] = {
			0,		// Unused
			63,		// 1 tail byte: values 63 to 16446
			16447,	// 2 tail bytes: values 16447 to 4210750
			4210751,	// 3 tail bytes: values 4210751 to 272646206
			272646207,	// 4 tail bytes: values 272646207 to 68992122942
			68992122943l,	// 5 tail bytes: values 68992122943 to 17661178167358
			17661178167359l	// 6 tail bytes: values from 17661178167359
	};

	/**
	 * ID part decoded so far.
	 */
	private long accumulator;

	/**
	 * Tail length of the encoding being decoded, or -1 if expecting lead byte,
	 * or 0 if done.
	 */
	private int remaining = 0;

	/**
	 * Offset added to the accumulated value once all tail bytes are read.
	 */
	private long base;

	/**
	 * The decoded ID.
	 */
	private ClientId current = null;

	/**
	 * @see codec.Decoder#result()
	 */
	@Override
	public Object result() {
		return getValue();
	}

	/**
	 * @see codec.Decoder#reset()
	 */
	@Override
	public void reset() {
		// A fresh decoder has remaining 0, which feed rejects, so reset must run before the first
		// byte. Calling reset also lets one decoder read another value.
		remaining = -1;
	}

	/**
	 * @see codec.Decoder#feed(byte[], int, int)
	 */
	@Override
	public int feed(byte[] src, int srcOfs, int srcLen) {
		int b;
		int startOfs = srcOfs;

		// Check buffer bounds
		if (srcOfs < 0 || srcLen < 0 || srcOfs + srcLen > src.length) {
			throw new IllegalArgumentException();
		}

		// Fail if we're already done decoding
		if (remaining == 0) {
			throw new DecodeStateException();
		}

		if (srcLen == 0) {
			// With no bytes, the state is kept and more input is needed.
			return -1;
		}
		
		// Get ID tail length and initial value from lead byte if necessary
		if (remaining < 0) {
			// Single-byte values, zero being the null ID
			b = src[srcOfs] & 255;
			if (b < 0xc0) {
				if (b < 0x40) {
					// Lead 0x00 is the null ID and 0x01..0x3f hold 0..62, so a single byte
					// completes the value.
					current = (b == 0) ? null : new ClientId(b - 1);
					remaining = 0;
					return 1;
				}
				else {
					accumulator = b & 63;
					remaining = (b < 0x80) ? 1 : 2;
				}
			}
			else {
				accumulator = b & 15;
				// Leads 0xc0..0xff carry 4 value bits. A high nibble of c, d, e or f gives 3, 4, 5
				// or 6 tail bytes.
				remaining =  (b >> 4) - 9;
			}
			// The index equals the tail count, so the offset matches the start of the encoder's
			// range.
			base = THRESHOLDS[remaining];
			srcLen--;
			srcOfs++;
		}

		// Decode tail bytes
		while (srcLen > 0) {
			// The accumulator persists across feed calls, so a value may be split anywhere in the
			// input. It holds at most 4 + 48 = 52 bits, which fits in a long.
			accumulator = (accumulator << 8) | (src[srcOfs] & 0xff);
			if (--remaining == 0) {
				current = new ClientId(accumulator + base);
				// This counts the final tail byte, which the loop has not stepped past yet. The
				// return counts only the bytes of this call.
				srcOfs++;
				return srcOfs - startOfs;
			}
			srcLen--;
			srcOfs++;
		}
		
		// Incomplete encoding
		return -1;
	}

	/**
	 * Returns the decoded ID.
	 */
	public ClientId getValue() {
		if (remaining != 0) {
			throw new DecodeStateException();
		}
		return current;
	}
}
