/*
 * Spreads a 16-sample block's pulse count over its samples: each split reads the left half's share
 * from the coder and gives the right half the rest, recursing until pairs are written, so the
 * order of reads must match the stream.
 */
package codec.silk;

/**
 * Shell decoding of one 16-sample block (RFC 6716, 4.2.7.8.3): the block's pulse count is split
 * in halves down to single samples, depth first, left half before right.
 */
class PulseDecoder {

    static void decodePulses(short[] out, int offset, RangeCoder coder, int count) {
        split(out, offset, 16, count, 3, coder);
    }

    // level picks the split table: 3 for 16 samples, 2 for 8, 1 for 4, 0 for 2.
    private static void split(short[] out, int offset, int length, int count, int level, RangeCoder coder) {
        // A count of 0 reads nothing, so an empty subtree is filled with zeros without touching
        // the coder.
        int left = count > 0
                ? coder.decodeTreeFrom(CodebookTables.shellTables[level], CodebookTables.shellOffsets[count], 8)
                : 0;
        int half = length >> 1;
        if (half == 1) {
            out[offset] = (short) left;
            out[offset + 1] = (short) (count - left);
        } else {
            split(out, offset, half, left, level - 1, coder);
            split(out, offset + half, half, count - left, level - 1, coder);
        }
    }
}
