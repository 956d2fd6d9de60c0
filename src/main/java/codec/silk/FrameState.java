/*
 * Holds one channel's mutable state, which the decoder's reading and reconstruction steps read and
 * overwrite frame by frame; nothing here computes. bandCount, channelCount and subbandBase
 * describe the layout that bandTable, deltaCodebook and offsetCodebook must match. sideInfo
 * receives each frame's indices, while bitPosition and previousValues carry results into the next
 * frame. The arrays are sized for the largest layout, 16 coefficients and 4 subframes, and a
 * smaller layout uses only their front part.
 */
package codec.silk;

/**
 * One SILK channel's decoder state across frames (RFC 6716, 4.2.7): the frame's layout, the side
 * information of the frame being decoded, and what the next frame predicts from.
 */
class FrameState {

    /** LPC order: 10 for narrow and medium band, 16 for wide band. */
    int bandCount;
    /** Subframes per frame: 2 for 10 ms, 4 for 20 ms. */
    int channelCount;
    /** Internal sample rate in kHz: 8, 12 or 16. */
    int subbandBase;
    /** 1 on the first frame after a reset, which allows no NLSF interpolation. */
    int mode;
    /** Number of lost packets before this frame; not 0 widens the LPC filters. */
    int clampEnabled;
    /** Voice activity flag of each frame in the packet. */
    int[] zeroFlags = new int[3];

    /** NLSF codebook for this bandwidth. */
    BandTable bandTable;
    /** Low part of an absolute pitch lag, by sample rate. */
    short[] deltaCodebook;
    /** Pitch contour, by sample rate and frame length. */
    short[] offsetCodebook;

    /** Last gain index, carried to the next frame's gains. */
    byte bitPosition;
    int prevBlockType;
    short prevDelta;
    /** NLSFs of the previous frame in Q15. */
    short[] previousValues = new short[16];

    /**
     * Allocated once with the state and refilled for every frame, so it holds only the current
     * frame's values.
     */
    final SideInfo sideInfo = new SideInfo();

    /** The quantization indices of one frame, as SideInfoReader decodes them. */
    static class SideInfo {
        /** Signal type: 0 inactive, 1 unvoiced, 2 voiced. */
        byte blockType;
        /** Quantization offset type. */
        byte blockFlag;
        /** Gain index per subframe. */
        byte[] gains = new byte[4];
        /** Stage-1 NLSF index, then one stage-2 residual index per coefficient. */
        byte[] scaleSelectors = new byte[17];
        /** NLSF interpolation weight in Q2; 4 means none. */
        byte shift;
        /** Primary pitch lag index. */
        short scaleDelta;
        /** Pitch contour index. */
        byte scaleStep;
        /** Periodicity index. */
        byte subbandIndex;
        /** LTP filter index per subframe. */
        byte[] subbandCodes = new byte[4];
        /** LTP scaling index. */
        byte jointIndex;
        /** LCG seed. */
        byte tailCode;
    }

    /** An NLSF codebook (RFC 6716, 4.2.7.5). */
    static class BandTable {
        /** Number of stage-1 vectors. */
        final int stride;
        /** LPC order. */
        final int bandCount;
        /** Stage-2 step size in Q16. */
        final int stepSize;
        /** Stage-1 vectors in Q8, bandCount per vector. */
        final short[] vectors;
        /** Stage-1 index, stride entries per signal type pair. */
        final short[] codebook;
        /** Backward predictor weights in Q8, two sets of bandCount - 1. */
        final short[] predictors;
        /** Per stage-1 vector, one byte per coefficient pair: the residual tables and predictor sets. */
        final short[] selectors;
        /** Stage-2 residual tables, 9 entries each. */
        final short[] altCodebook;
        /** Minimum NLSF spacing in Q15, bandCount + 1 entries. */
        final short[] minSpacing;

        /**
         * Keeps the given arrays as they are, without copying. PredictionUtils reads vectors at
         * the stage-1 index times bandCount, bandCount / 2 selectors per vector, predictors up to
         * index 2 * (bandCount - 1) - 1, and minSpacing up to index bandCount, so every array must
         * be at least that long for each stage-1 index used.
         */
        BandTable(int stride, int bandCount, int stepSize, short[] vectors, short[] codebook, short[] predictors,
                  short[] selectors, short[] altCodebook, short[] minSpacing) {
            this.stride = stride;
            this.bandCount = bandCount;
            this.stepSize = stepSize;
            this.vectors = vectors;
            this.codebook = codebook;
            this.predictors = predictors;
            this.selectors = selectors;
            this.altCodebook = altCodebook;
            this.minSpacing = minSpacing;
        }
    }
}
