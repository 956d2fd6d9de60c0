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
		// Layout: 11 fixed bytes, filler up to 277, four bytes at 278 to 281, filler up to 522,
		// then byte 523.
		byte [] i_initial_config = new byte[524];
        System.arraycopy(TABLE, 0, i_initial_config, 0, TABLE.length);
        Arrays.fill(i_initial_config, TABLE.length, 278, (byte) 0x5A);
        i_initial_config [278] = 0x5D;
        i_initial_config [279] = (byte) 0xfc;
        i_initial_config [280] = (byte) 0xa2;
        i_initial_config [281] = (byte) 0x14;
        // The fill end index is exclusive, so 523 is left for the final byte.
        Arrays.fill(i_initial_config, 282, 523, (byte) 0xb4);
        i_initial_config [523] = (byte) 0xbc;
        return i_initial_config;
	}
}
