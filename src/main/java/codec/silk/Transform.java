/*
 * Fixed-point signal helpers: a decaying gain window applied in place, one filter step that runs
 * LpcFilter with negated coefficients, and a check that steps a coefficient set down order by
 * order. The check returns a Q30 product of (1 - k squared) terms, or zero once any coefficient is
 * too large.
 */
package codec.silk;

class Transform {
  static void applyWindow
    ( int[] chunk
    , int len
    , int beta
    ) {
    // lo stays fixed, so each step multiplies beta by beta0 / 65536, and sample i is scaled by
    // about (beta0 / 65536)^(i + 1). For beta0 0.9 in Q16 the gains run 0.9, 0.81 and so on.
    int lo = beta - 65536;

    for (int i = 0; i < len - 1; i++) {
      chunk[i]  = MathUtils.multiplyQ16(beta , chunk[i]);
      beta += MathUtils.shiftRightRound(MathUtils.multiply(beta , lo) , 16);
    }

    // The last sample is scaled outside the loop, so beta is not advanced past the end.
    chunk[len - 1] = MathUtils.multiplyQ16(beta , chunk[len - 1]);
  }

  static void applyFilterStep
    ( short[] outBuf
    , int dst
    , short[] input
    , int src
    , short[] coeffs
    , int coeffOffset
    , int n
    , int order
    ) {
    short[] work = new short[16];
    short[] c  = new short[16];

    MathUtils.check(order >= 6);
    MathUtils.check((order & 1) == 0);
    MathUtils.check(order <= n);
    MathUtils.check(order <= c.length);

    for (int i = 0; i < order; i++) {
      c[i]  = (short) (0 - coeffs[coeffOffset + i]);
    }

    for (int i = 0; i < order; i++) {
      // The history is laid out newest first: the sample just before src + order goes in slot 0.
      work[i] = input[src + order - i - 1];
    }

    LpcFilter.filter(input , src + order , c , outBuf , dst + order , n - order , order , work);

    // The first order outputs have no full history and are not written by the filter, so they are
    // zeroed.
    for (int i = dst; i < dst + order; i++) {
      outBuf[i] = 0;
    }
  }

  static int computeCoefficients
    ( int[][] temp
    , int len
    ) {
    // temp[len & 1] holds the input. Each order i writes into temp[i & 1], the other row, so the
    // reads and writes of one step never share an array.
    int[] coeffs = temp[len & 1];

    int conf = Transform.TABLE_FP_ONE;
    int k;
    int c;

    for (int i = len - 1; i > 0; i--) {
      // The bound is just under 2^24, so after the 7-bit shift k still fits in an int.
      if (coeffs[i] > Transform.TABLE_FP_MAX || coeffs[i] < -Transform.TABLE_FP_MAX) {
        return 0;
      }

      k = 0 - MathUtils.shiftLeft(coeffs[i]  , Transform.TABLE_FP_SHIFT);
      c   = Transform.TABLE_FP_ONE - MathUtils.multiplyHigh(k , k);

      MathUtils.check(c > Transform.TABLE_FP_MIN);
      MathUtils.check(c <= Transform.TABLE_FP_ONE);

      // s scales the inverse of c to keep precision as c gets small.
      int s = Transform.TABLE_FP_SAFE_BITS - MathUtils.leadingZeros(MathUtils.abs(c));
      int d = MathUtils.inverse(c , Transform.TABLE_FP_BITS + s);

      conf = MathUtils.shiftLeft(MathUtils.multiplyHigh(conf  , c) , Transform.TABLE_FP_MULT_SHIFT);

      MathUtils.check(conf >= 0);
      MathUtils.check(conf <= Transform.TABLE_FP_ONE);

      int[] prev = temp[i & 1];

      for (int j = 0; j < i; j++) {
        // Step-down update: each lower-order coefficient removes k times its mirror partner and is
        // rescaled by 1 / c.
        prev[j]  = MathUtils.multiplyShift(coeffs[j] - MathUtils.multiplyShift(coeffs[i - j - 1] , k , 31) , d , s);
      }

      coeffs  = prev;
    }

    if (coeffs[0] > Transform.TABLE_FP_MAX || coeffs[0] < -Transform.TABLE_FP_MAX) {
      return 0;
    }

    k  = 0 - MathUtils.shiftLeft(coeffs[0]  , Transform.TABLE_FP_SHIFT);
    conf = MathUtils.shiftLeft(MathUtils.multiplyHigh(conf  , Transform.TABLE_FP_ONE - MathUtils.multiplyHigh(k , k)) , Transform.TABLE_FP_MULT_SHIFT);

    MathUtils.check(conf >= 0);
    MathUtils.check(conf <= Transform.TABLE_FP_ONE);

    return conf;
  }

  static int estimateOrder
    ( short[] src
    , int order
    ) {
    int[][] coeffs = { new int[order] , new int[order] };
    int[] prev = coeffs[order & 1];

    int sum  = 0;

    // The raw values are summed, and each is lifted by 12 bits into temp[order & 1], the row
    // computeCoefficients reads first; a sum of 4096 or more returns zero without computing.
    for (int i = 0; i < order; i++) {
      sum += src[i];
      prev[i] = MathUtils.shiftLeft32(src[i]  , 12);
    }

    return sum < 4096 ? Transform.computeCoefficients(coeffs , order) : 0;
  }

  private static final int TABLE_FP_SHIFT      = 7;
  /**
   * One in Q30; TABLE_FP_MIN sits 15 bits lower as the floor that c must stay above.
   */
  private static final int TABLE_FP_ONE        = 1 << 30;
  private static final int TABLE_FP_MIN        = TABLE_FP_ONE >> 15;
  private static final int TABLE_FP_MAX        = 16773022;
  private static final int TABLE_FP_SAFE_BITS  = 32;
  private static final int TABLE_FP_BITS       = 30;
  private static final int TABLE_FP_MULT_SHIFT = 2;
};
