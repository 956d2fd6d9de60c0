package app.codec.varint;

import codec.Encoder;
import sink.ByteSink;
import id.ClientId;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encoder for variable-length non-negative IDs. Uses a big-endian prefix
 * code with exponential range steps; a zero lead byte is the null ID, and
 * single-byte values are offset by one so that 0 is encoded as 0x01.
 *
 * @see LongDecoder
 */
public class LongEncoder implements Encoder {

	/**
	 * Singleton instance.
	 */
	public static final LongEncoder INSTANCE = new LongEncoder();

	/**
	 * Private constructor.
	 */
	private LongEncoder() {
	}

	/**
	 * @see codec.Encoder#encode(Object, sink.ByteSink)
	 */
	@Override
	public void encode(Object value, ByteSink dest) {
		// A value that is not a ClientId fails the cast, while null passes it and is written as
		// the null ID.
		encodeLong((ClientId) value, dest);
	}

	/**
	 * @see codec.Encoder#write(Object, java.io.OutputStream)
	 */
	@Override
	public void write(Object value, OutputStream dest) throws IOException {
		writeLong((ClientId) value, dest);
	}

	/**
	 * Writes an ID, or a zero byte for null, to a stream.
	 */
	public void writeLong(ClientId value, OutputStream dest) throws IOException {
		long n;

		// Null ID as zero lead byte
		if (value == null) {
			dest.write(0);
		}
		else {
			// Each branch subtracts the start of its range before splitting into bytes, so every
			// value has exactly one encoding. For example, 100 becomes 37 and is written as 0x40
			// 0x25.
			n = value.longValue();
		
			// The thresholds are cumulative. Each one is the previous plus the number of values
			// the shorter form holds: 63, 2^14, 2^22, 2^28, 2^36 and 2^44, so 63 + 16384 = 16447.
			if (n < 4210751) {
				if (n < 16447) {
					if (n < 63) {
						// 01..3f: 1-byte values 0..62
						//   Lead:  n + 1
						dest.write((byte) (n + 1));
					}
					else {
						// 40..7f: 2-byte values 63..16446
						//   Lead:  64 + (n - 63 >> 8)
						//   Tail:  (n - 63) & 255
						n -= 63;
						// Here n is at most 16383, so n >> 8 fits the 6 free lead bits. The value
						// 16446 is written as 0x7f 0xff.
						dest.write((byte) (64 + (n >> 8)));
						dest.write((byte) n);
					}
				}
				else {
					// 80..bf: 3-byte values 16447..4210750
					//   Lead:  128 + (n - 16447 >> 16)
					//   Tail:  (n - 16447 >> 8) & 255
					//   Tail:  (n - 16447) & 255
					n -= 16447; 
					// Bytes go out most significant first, which is the order the decoder shifts
					// them back in.
					dest.write((byte) (128 + (n >> 16)));
					dest.write((byte) (n >> 8));
					dest.write((byte) n);
				}
			}
			else {
				if (n < 68992122943l) {
					if (n < 272646207) {
						// c0..cf: 4-byte values 4210751..272646206
						//   Lead:  192 + (n - 4210751 >> 24)
						//   Tail:  (n - 4210751 >> 16) & 255
						//   Tail:  (n - 4210751 >> 8) & 255
						//   Tail:  (n - 4210751) & 255
						n -= 4210751;
						// From 4 bytes up, each branch writes only its high bytes and the shared
						// writes below add the rest. Moving a write in or out of this nesting
						// changes the length of every form.
						dest.write((byte) (192 + (n >> 24)));
					}
					else {
						// d0..df: 5-byte values 272646207..68992122942
						//   Lead:  208 + (n - 272646207 >> 32)
						//   Tail:  (n - 272646207 >> 24) & 255
						//   Tail:  (n - 272646207 >> 16) & 255
						//   Tail:  (n - 272646207 >> 8) & 255
						//   Tail:  (n - 272646207) & 255
						n -= 272646207;
						dest.write((byte) (208 + (n >> 32)));
						dest.write((byte) (n >> 24));
					}
				}
				else {
					if (n < 17661178167359l) {
						// e0..ef: 6-byte values 68992122943..17661178167358
						//   Lead:  224 + (n - 68992122943 >> 40)
						//   Tail:  (n - 68992122943 >> 32) & 255
						//   Tail:  (n - 68992122943 >> 24) & 255
						//   Tail:  (n - 68992122943 >> 16) & 255
						//   Tail:  (n - 68992122943 >> 8) & 255
						//   Tail:  (n - 68992122943) & 255
						n -= 68992122943l;
						dest.write((byte) (224 + (n >> 40)));
					}
					else {
						// f0..ff: 7-byte values from 17661178167359
						//   Lead:  240 + (n - 17661178167359 >> 48)
						//   Tail:  (n - 17661178167359 >> 40) & 255
						//   Tail:  (n - 17661178167359 >> 32) & 255
						//   Tail:  (n - 17661178167359 >> 24) & 255
						//   Tail:  (n - 17661178167359 >> 16) & 255
						//   Tail:  (n - 17661178167359 >> 8) & 255
						//   Tail:  (n - 17661178167359) & 255
						n -= 17661178167359l;
						// The 7-byte lead keeps 4 bits for a 52-bit payload, so this form reaches
						// 17661178167359 + 2^52 - 1.
						dest.write((byte) (240 + (n >> 48)));
						dest.write((byte) (n >> 40));
					}
								
					// These two writes are reached only by the 6- and 7-byte forms.
					dest.write((byte) (n >> 32));
					dest.write((byte) (n >> 24));
				}
				// These are the last three bytes of every form from 4 bytes up. The 4-byte form is
				// its lead plus these three, and the 5-byte form adds n >> 24 before them.
				dest.write((byte) (n >> 16));
				dest.write((byte) (n >> 8));
				dest.write((byte) n);
			}
		}
	}

	/**
	 * Encodes an ID, or a zero byte for null, into a byte sink.
	 */
	public void encodeLong(ClientId value, ByteSink dest) {
		// This must produce the same bytes as writeLong, since LongDecoder reads the output of
		// both.
		long n;

		// Null ID as zero lead byte
		if (value == null) {
			dest.write((byte) 0);
		}
		else {
			n = value.longValue();
		
			if (n < 4210751) {
				if (n < 16447) {
					if (n < 63) {
						// 01..3f: 1-byte values 0..62
						//   Lead:  n + 1
						dest.write((byte) (n + 1));
					}
					else {
						// 40..7f: 2-byte values 63..16446
						//   Lead:  64 + (n - 63 >> 8)
						//   Tail:  (n - 63) & 255
						n -= 63;
						dest.write((byte) (64 + (n >> 8)));
						dest.write((byte) n);
					}
				}
				else {
					// 80..bf: 3-byte values 16447..4210750
					//   Lead:  128 + (n - 16447 >> 16)
					//   Tail:  (n - 16447 >> 8) & 255
					//   Tail:  (n - 16447) & 255
					n -= 16447; 
					dest.write((byte) (128 + (n >> 16)));
					dest.write((byte) (n >> 8));
					dest.write((byte) n);
				}
			}
			else {
				if (n < 68992122943l) {
					if (n < 272646207) {
						// c0..cf: 4-byte values 4210751..272646206
						//   Lead:  192 + (n - 4210751 >> 24)
						//   Tail:  (n - 4210751 >> 16) & 255
						//   Tail:  (n - 4210751 >> 8) & 255
						//   Tail:  (n - 4210751) & 255
						n -= 4210751;
						dest.write((byte) (192 + (n >> 24)));
					}
					else {
						// d0..df: 5-byte values 272646207..68992122942
						//   Lead:  208 + (n - 272646207 >> 32)
						//   Tail:  (n - 272646207 >> 24) & 255
						//   Tail:  (n - 272646207 >> 16) & 255
						//   Tail:  (n - 272646207 >> 8) & 255
						//   Tail:  (n - 272646207) & 255
						n -= 272646207;
						dest.write((byte) (208 + (n >> 32)));
						dest.write((byte) (n >> 24));
					}
				}
				else {
					if (n < 17661178167359l) {
						// e0..ef: 6-byte values 68992122943..17661178167358
						//   Lead:  224 + (n - 68992122943 >> 40)
						//   Tail:  (n - 68992122943 >> 32) & 255
						//   Tail:  (n - 68992122943 >> 24) & 255
						//   Tail:  (n - 68992122943 >> 16) & 255
						//   Tail:  (n - 68992122943 >> 8) & 255
						//   Tail:  (n - 68992122943) & 255
						n -= 68992122943l;
						dest.write((byte) (224 + (n >> 40)));
					}
					else {
						// f0..ff: 7-byte values from 17661178167359
						//   Lead:  240 + (n - 17661178167359 >> 48)
						//   Tail:  (n - 17661178167359 >> 40) & 255
						//   Tail:  (n - 17661178167359 >> 32) & 255
						//   Tail:  (n - 17661178167359 >> 24) & 255
						//   Tail:  (n - 17661178167359 >> 16) & 255
						//   Tail:  (n - 17661178167359 >> 8) & 255
						//   Tail:  (n - 17661178167359) & 255
						n -= 17661178167359l;
						dest.write((byte) (240 + (n >> 48)));
						dest.write((byte) (n >> 40));
					}
								
					dest.write((byte) (n >> 32));
					dest.write((byte) (n >> 24));
				}
				dest.write((byte) (n >> 16));
				dest.write((byte) (n >> 8));
				dest.write((byte) n);
			}
		}
	}
}
