/*
 * Assembles a fixed-size byte frame from a short header table, followed by constant fill runs and
 * a few fixed bytes; each call returns a new array.
 */
package codec;

import java.util.Arrays;

/**
 * Builds the fixed 524-byte raw AAC frame that is sent for silence.
 */
public class LookupTables
{
	private static final byte [] TABLE = new byte[]{
			0x21, 0x11, (byte)0x45, 0x00, 0x14, 0x50, 0x01, 0x46, (byte)0xff, (byte)0xf1, 0x0a
	};

	public static byte[] createSilentAacFrame()
	{
		byte [] frame = new byte[524];
        System.arraycopy(TABLE, 0, frame, 0, TABLE.length);
        // The fill end index is exclusive, so the run covers indices from the end of the header
        // through 277.
        Arrays.fill(frame, TABLE.length, 278, (byte) 0x5A);
        frame [278] = 0x5D;
        frame [279] = (byte) 0xfc;
        frame [280] = (byte) 0xa2;
        frame [281] = (byte) 0x14;
        Arrays.fill(frame, 282, 523, (byte) 0xb4);
        frame [523] = (byte) 0xbc;
        return frame;
	}
}
