/*
 * Applies signs in place to the pulse magnitudes of each 16-sample block, reading one coded bit
 * per positive magnitude with a probability picked from signTable.
 */
package codec.silk;

/**
 * Signs of the excitation pulses (RFC 6716, 4.2.7.8.5): each non-zero magnitude reads one sign,
 * with a probability chosen by signal type, quantization offset type and the block's pulse count
 * (capped at 6). A count of 0 in the low five bits with extra LSBs above still reads signs.
 */
class SignDecoder {

    static void decodeSigns(RangeCoder coder, short[] pulses, int length, int signalType, int offsetType, int[] counts) {
        short[] model = new short[2];
        // Rows of seven entries, one per capped count; e.g. signal type 2 with offset type 1 gives
        // row 5, base 35.
        int base = MathUtils.multiply16(7, offsetType + (signalType << 1));
        // Block count, rounded: 80 samples give (80 + 8) >> 4 = 5 blocks.
        int blocks = MathUtils.shiftRight(length + 8, 4);
        for (int i = 0; i < blocks; i++) {
            int count = counts[i];
            if (count > 0) {
                model[0] = CodebookTables.signTable[base + Math.min(count & 0x1f, 6)];
                for (int j = 0; j < 16; j++) {
                    int at = i * 16 + j;
                    if (pulses[at] > 0) {
                        // Symbol 0 is negative, 1 positive.
                        pulses[at] *= (short) ((coder.decodeTree(model, 8) << 1) - 1);
                    }
                }
            }
        }
    }
}
