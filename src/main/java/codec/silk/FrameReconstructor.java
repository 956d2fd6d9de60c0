package codec.silk;

class FrameReconstructor {

    // Reconstruct both channel band-level buffers from the
    // decoded frame data.
    static void reconstructFrame(FrameState frame, FrameBuffers buffers, int mode) {

        short[] levels = new short[frame.bandCount];
        short[] mergedLevels = new short[frame.bandCount];

        // Reading starts at the frame's saved bit position; writing the position back below lets
        // the next reader continue after the gains.
        BitCursor cursor = new BitCursor(frame.bitPosition);

        // decode gains for the current granule.
        DeltaDecoder.decodeDeltas(buffers.deltaCoded, frame.sideInfo.gains, cursor,
                mode == 2 ? 1 : 0, frame.channelCount );

        frame.bitPosition = cursor.lastIndex;

        // reconstruct band levels from the scale selectors.
        PredictionUtils.predict(levels, frame.sideInfo.scaleSelectors, frame.bandTable);

        // write the band levels into buffer 1.
        PredictionUtils.applyPredictor(buffers.bandLevels[1], levels, frame.bandCount);

        // With frame mode 1 the shift is forced to 4, so buffer 0 becomes an exact copy of buffer
        // 1.
        if (frame.mode == 1) frame.sideInfo.shift = 4;

        if (frame.sideInfo.shift < 4) {
            // merge previous and current band levels into the secondary
            // channel band levels.
            for (int b = 0; b < frame.bandCount; b++) {
                // This interpolates in quarters: previous 100 and current 140 with shift 1 give
                // 110, while shift 0 keeps 100.
                mergedLevels[b] = (short) (frame.previousValues[b] +
                                   MathUtils.shiftRight(MathUtils.multiply(frame.sideInfo.shift,
                                   (levels[b] - frame.previousValues[b])), 2));
            }

            PredictionUtils.applyPredictor(buffers.bandLevels[0], mergedLevels, frame.bandCount);
        } else System.arraycopy(buffers.bandLevels[1], 0, buffers.bandLevels[0], 0, frame.bandCount);

        // store reconstructed levels as previous for next granule.
        System.arraycopy(levels, 0, frame.previousValues, 0, frame.bandCount);

        // Clamping runs after the merge and the copy so that both buffers get the same limit.
        if (frame.clampEnabled != 0) {
            ClampUtils.clamp(buffers.bandLevels[0], frame.bandCount, 63570);
            ClampUtils.clamp(buffers.bandLevels[1], frame.bandCount, 63570);
        }

        if (frame.sideInfo.blockType == 2) {

            ScaleTableBuilder.fillScaleTable(frame.sideInfo.scaleDelta, frame.sideInfo.scaleStep,
                                      buffers.quantized, frame.subbandBase, frame.channelCount);

            byte[][] subbandTable = CodebookTables.codebookTable[frame.sideInfo.subbandIndex];
            for (int c = 0; c < frame.channelCount; c++) {

                byte codeIdx = frame.sideInfo.subbandCodes[c];
                // Each subband table row must hold at least five entries; scaleFactors holds five
                // per channel.
                for (int i = 0; i < 5; i++)
                    buffers.scaleFactors[c * 5 + i] = (short) MathUtils.shiftLeft((subbandTable[codeIdx][i]), 7);
            }

            byte intensityIdx = frame.sideInfo.jointIndex;
            buffers.codebookIndex = CodebookTables.stepSizes[intensityIdx];

        } else {
            // Other block types: clear quantizer and scale data
            ArrayUtil.fillInts(buffers.quantized, 0, frame.channelCount);
            ArrayUtil.fillShorts(buffers.scaleFactors, (short) 0, frame.channelCount * 5);
            frame.sideInfo.subbandIndex = 0;
            buffers.codebookIndex = 0;
        }
    }
}
