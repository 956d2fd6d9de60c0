/*
 * Fills out[0..channelCount) with one scale per channel: frameSize (8 or not) and channelCount (4,
 * otherwise 2 is checked) pick one of four tables, then each entry is table[i][offset] plus low
 * plus base, passed through MathUtils.clampTo with low and high.
 */
package codec.silk;

class ScaleTableBuilder {

    // Fill the quantizer scale table for each channel from the
    // decoded parameters, clamped to the table's limits.
    static void fillScaleTable(short base, byte offset, int []out, int frameSize, int channelCount) {
        byte[][] table;
        if (frameSize == 8) {
            if (channelCount == 4) table = CodebookTables.scaleTableA;
            else { MathUtils.check(channelCount == 2); table = CodebookTables.scaleTableB; }
        } else {
            if (channelCount == 4) table = CodebookTables.scaleTableC;
            else { MathUtils.check(channelCount == 2); table = CodebookTables.scaleTableD; }
        }

        int low = MathUtils.tableOffset(2, frameSize);
        int high = MathUtils.tableOffset(18, frameSize);
        int start = low + base;
        for (int i = 0; i < channelCount; i++) {
            // i picks the row and offset the column, so the table needs channelCount rows.
            out[i] = table[i][offset] + start;
            out[i] = MathUtils.clampTo(out[i], low, high);
        }
    }
}
