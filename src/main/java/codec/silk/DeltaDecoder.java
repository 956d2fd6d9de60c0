/*
 * Turns coded indices into linear values, carrying the running index across calls in the
 * BitCursor.
 */
package codec.silk;

class DeltaDecoder {
  static void decodeDeltas
    ( int[] q
    , byte[] src
    , BitCursor state
    , int srcIndex
    , int len
    ) {
    for (int i = 0; i < len; i++) {
      // Only the first entry of a frame is absolute, and it cannot drop more than 16 below the
      // previous index. Later entries are deltas offset by 4, and any part above lastIndex plus 8
      // counts double.
      if (i == 0 && srcIndex == 0) {
        state.lastIndex = (byte) MathUtils.max(src[i] , state.lastIndex - 16);
      } else {
        int block = src[i] - 4;

        if (block > state.lastIndex + 8) {
          state.lastIndex  += (byte) (MathUtils.shiftLeft(block , 1) - (state.lastIndex + 8));
        } else {
          state.lastIndex  += (byte) block;
        }
      }

      // The index is clamped to 0..63 before the log-to-linear mapping, whose input is capped at
      // 3967.
      state.lastIndex = (byte) MathUtils.clamp(state.lastIndex , 0 , 63);
      q[i]  = MathUtils.log2ToLinear(MathUtils.minInt(MathUtils.multiplyByShort(1907825 , state.lastIndex) + 2090 , 3967));
    }
  }
};
