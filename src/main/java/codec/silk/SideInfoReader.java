package codec.silk;

/**
 * Decodes one block's side information into frame.sideInfo and updates the frame's previous block
 * type and delta for the next call.
 */
class SideInfoReader {

    // Reads the frame's side information from the range-coded
    // bitstream for the given channel, granule and pass.
    static void readSideInfo(FrameState frame, RangeCoder coder, int channel, int granule, int pass) {

        // Sized to the frame's band count; predict fills them and the band loop reads levels as
        // the per-band context.
        short[] levels = new short[frame.bandCount];
        short[] widths = new short[frame.bandCount];

        // Each decodeTree consumes the range-coded stream in order, so reordering, adding or
        // skipping a read shifts every later field.
        int symbol;
        if (granule != 0 || frame.zeroFlags[channel] != 0) {
            // Regular block-type codebook for non-zero granules
            // or channels with non-zero flags.
            symbol = coder.decodeTree(CodebookTables.blockModel, 8) + 2;
        } else {
            // zero granule with a zero flag: dedicated
            // block-type codebook.
            symbol = coder.decodeTree(CodebookTables.zeroBlockModel, 8);
        }
        // block type and block flag
        frame.sideInfo.blockType = (byte) MathUtils.shiftRight(symbol, 1);
        // The low bit of the symbol is the block flag, so symbol 5 gives flag 1; the remaining
        // bits form the block type.
        frame.sideInfo.blockFlag = (byte) (symbol & 1);

        // The block type must be read first because the non-pass-2 gain uses it to pick its model.
        if (pass == 2) {
            // gain for the first entry, read directly
            frame.sideInfo.gains[0] = (byte) coder.decodeTree(CodebookTables.gainModel, 8);
        } else {
            // gain for group channels, block type * 8 + base offset
            frame.sideInfo.gains[0] = (byte) MathUtils.shiftLeft(
                    coder.decodeTree(CodebookTables.blockTypeModels[frame.sideInfo.blockType], 8), 3);

            // gain offset added to the first gain
            frame.sideInfo.gains[0] += (byte) coder.decodeTree(CodebookTables.gainOffsetModel, 8);
        }
        // gains for secondary channel entries (1..N)
        for (int c = 1; c < frame.channelCount; c++) 
            frame.sideInfo.gains[c] = (byte) coder.decodeTree(CodebookTables.gainModel, 8);

        // band table scale selectors, index by block type bit + stride.
        frame.sideInfo.scaleSelectors[0] = (byte) coder.decodeTreeFrom(
         frame.bandTable.codebook, (frame.sideInfo.blockType >> 1) * frame.bandTable.stride, 8);

        // predicted band levels for this selector.
        PredictionUtils.predict(levels, widths, frame.bandTable, frame.sideInfo.scaleSelectors[0]);

        // levels is sized from frame.bandCount while the loop runs over the band table's count, so
        // both must agree.
        MathUtils.check(frame.bandTable.bandCount == frame.bandCount);
        for (int b = 0; b < frame.bandTable.bandCount; b++) {
            // The predicted level for this band picks the coding context.
            int v = coder.decodeTreeFrom(frame.bandTable.altCodebook, levels[b], 8);

            // values at either end of the codebook range are
            // extended by a further symbol.
            if (v == 0) v -= coder.decodeTree(CodebookTables.signModel, 8);
            else if (v == 8) v += coder.decodeTree(CodebookTables.signModel, 8);

            // Slot 0 holds the table selector, so band b is stored at b + 1 and the array needs
            // bandCount + 1 entries.
            frame.sideInfo.scaleSelectors[b + 1] = (byte) (v - 4);
        }

        // Only four-channel frames carry a shift; 4 makes the reconstructor copy buffer 1 into
        // buffer 0 instead of merging.
        if (frame.channelCount == 4) frame.sideInfo.shift = (byte) coder.decodeTree(CodebookTables.blockCountModel, 8);
        else frame.sideInfo.shift = 4;

        if (frame.sideInfo.blockType == 2) {

            boolean readDelta;
            // A positive base predicts from the previous delta, so base 9 repeats it and base 7
            // gives two less; base 0 falls back to an explicit delta.
            if (pass == 2 && frame.prevBlockType == 2) {
                // delta relative to the previous frame's delta, when the
                // previous block type was also 2; offset by 9
                int base = (short) coder.decodeTree(CodebookTables.deltaBaseModel, 8);
                if (base > 0) {
                    frame.sideInfo.scaleDelta = (short)(base - 9 + frame.prevDelta);
                    readDelta = false;
                } else readDelta = true;
            } else readDelta = true;

            if (readDelta) {
                // Delta scale value scaled by half the subband base.
                int deltaScale = coder.decodeTree(CodebookTables.deltaScaleModel, 8);
                // The explicit delta is the decoded multiplier applied to half the subband base,
                // plus an offset from the frame's codebook.
                frame.sideInfo.scaleDelta = (short) (MathUtils.shiftRight(frame.subbandBase, 1) * deltaScale);

                // delta scale offset from the frame's codebook
                frame.sideInfo.scaleDelta += (short) coder.decodeTree(frame.deltaCodebook, 8);
            }
            // Saved only for block type 2, and used next time only when the previous block type
            // was also 2.
            frame.prevDelta = frame.sideInfo.scaleDelta;
            // Column offset into the quantizer scale table.
            frame.sideInfo.scaleStep = (byte) coder.decodeTree(frame.offsetCodebook, 8);
            // Subband table index selecting one of the subband code tables.
            frame.sideInfo.subbandIndex = (byte) coder.decodeTree(CodebookTables.subbandModel, 8);
            // Per-channel subband code index (into the selected subband table).
            for (int c = 0; c < frame.channelCount; c++) 
                frame.sideInfo.subbandCodes[c] = (byte) coder.decodeTree(CodebookTables.subbandCodebooks[frame.sideInfo.subbandIndex], 8);

            // jointIndex indexes stepSizes during reconstruction, so every pass other than 0 uses
            // entry 0.
            if (pass == 0) {
                // joint mode index (pass 0 only)
                frame.sideInfo.jointIndex = (byte) coder.decodeTree(CodebookTables.jointModel, 8);
            } else frame.sideInfo.jointIndex = 0;
        }

        // Updated for every block type, so delta prediction needs two consecutive type-2 blocks.
        frame.prevBlockType = frame.sideInfo.blockType;
        // tail code
        frame.sideInfo.tailCode = (byte) coder.decodeTree(CodebookTables.deltaModel, 8);
    }
}
