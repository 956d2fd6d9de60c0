package codec.silk;

/**
 * The decoded parameters of one frame (RFC 6716, 4.2.7), as FrameReconstructor fills them.
 */
class FrameBuffers {

    /** Gain per subframe in Q16. */
    final int[] deltaCoded = new int[4];
    /** LPC coefficients in Q12: [0] for the first half of a 20 ms frame, [1] for the rest. */
    final short[][] bandLevels = ArrayUtil.newShortMatrix(2, 16);
    /** Pitch lag per subframe. */
    final int[] quantized = new int[4];
    /** LTP filter taps in Q14, five per subframe. */
    final short[] scaleFactors = new short[20];
    /** LTP scale factor in Q14. */
    int codebookIndex;
}
