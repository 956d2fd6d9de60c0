/*
 * Decodes the excitation pulses of one SILK frame from a fixed range-coded packet and compares all
 * 80 samples with known values.
 */
package codec.silk;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;
import org.junit.Test;

public class PulseDecodingTest {

    /**
     * A voiced 10 ms frame at 8 kHz (5 shell blocks) as an Opus encoder codes its excitation:
     * empty blocks, signed pulses, and a block whose count of 41 needs an LSB escape.
     */
    @Test
    public void decodesKnownExcitation() {
        byte[] packet = { -106, -52, -2, -4, 98, 35, -127, 15, -6, 123, 48, 113, -106, -110, -113, 81, 51, 72, 0, -58, 64 };
        short[] expected = new short[80];
        expected[17] = 1;
        expected[18] = -2;
        expected[30] = 3;
        expected[35] = 40;
        expected[36] = -1;
        expected[48] = -5;
        expected[49] = 2;
        expected[55] = 1;
        expected[63] = -1;

        RangeCoder coder = new RangeCoder();
        coder.init(packet, 0, packet.length);
        short[] pulses = new short[96];
        // 80 samples make five 16-sample blocks. Block 2 (samples 32 to 47) holds 40 and -1, whose
        // magnitudes sum to 41. Only the first 80 of the 96 entries are compared.
        ChunkDecoder.decodeChunk(coder, pulses, 2, 0, 80);

        assertArrayEquals(expected, Arrays.copyOf(pulses, 80));
    }
}
