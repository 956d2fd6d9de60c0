/*
 * Turns a frame's NLSF indices into LPC coefficients. predict with indices rebuilds the Q15 NLSFs
 * and stabilize spaces them apart. applyPredictor then maps them through the cosine table,
 * multiplies out two polynomials and limits the result. Every method is static, and the caller
 * supplies every output array, sized for the table's order.
 */
package codec.silk;

import java.util.Arrays;

/**
 * The NLSF steps of the SILK decoder (RFC 6716, 4.2.7.5): the stage-2 context of a stage-1 vector,
 * the reconstruction of the normalized line spectral frequencies from their indices, and their
 * conversion to LPC coefficients.
 */
class PredictionUtils {

    /**
     * NLSF k's cosine goes to slot ordering[k]; polynomial then reads the even slots for one
     * polynomial and the odd slots for the other.
     */
    private static final byte[] ORDERING_16 = { 0, 15, 8, 7, 4, 11, 12, 3, 2, 13, 10, 5, 6, 9, 14, 1 };
    private static final byte[] ORDERING_10 = { 0, 9, 6, 3, 4, 5, 8, 1, 2, 7 };

    /**
     * For stage-1 vector selector: the offset of each coefficient's stage-2 table in altCodebook
     * (a multiple of 9) and its backward prediction weight in Q8.
     */
    static void predict(short[] tableOffsets, short[] weights, FrameState.BandTable table, byte selector) {
        int order = table.bandCount;
        int at = selector * order / 2;
        for (int i = 0; i < order; i += 2) {
            // Bits 1 to 3 pick the even coefficient's table and bit 0 its predictor set; bits 5 to
            // 7 and bit 4 do the same for the odd one. Entry 0x35 gives offsets 18 and 9, both
            // with the second set.
            int entry = table.selectors[at++];
            tableOffsets[i] = (short) MathUtils.multiply16((entry >> 1) & 7, 9);
            weights[i] = table.predictors[i + (entry & 1) * (order - 1)];
            tableOffsets[i + 1] = (short) MathUtils.multiply16((entry >> 5) & 7, 9);
            weights[i + 1] = table.predictors[i + ((entry >> 4) & 1) * (order - 1) + 1];
        }
    }

    /**
     * NLSFs in Q15 from the stage-1 index indices[0] and the stage-2 indices after it, spaced
     * apart by at least the codebook's minimum.
     */
    static void predict(short[] nlsf, byte[] indices, FrameState.BandTable table) {
        int order = table.bandCount;
        short[] tableOffsets = new short[order];
        short[] weights = new short[order];
        predict(tableOffsets, weights, table, indices[0]);

        // Stage-2 residual in Q10, predicted backward from the next coefficient.
        short[] residual = new short[order];
        int out = 0;
        // Runs from the last coefficient down, because each residual is predicted from the one
        // after it; out holds that next residual and is 0 before the first.
        for (int i = order - 1; i >= 0; i--) {
            int predicted = MathUtils.shiftRight(MathUtils.multiply16(out, weights[i]), 8);
            out = indices[i + 1] << 10;
            if (out > 0) {
                out -= 102;
            } else if (out < 0) {
                out += 102;
            }
            // A nonzero index first moves 102 toward zero in Q10. multiplyAddShort takes only the
            // low 16 bits of stepSize, signed, so the step must stay below 32768. Index 1 with
            // step 16384 gives 922 * 16384 >> 16 = 230, plus the prediction.
            out = MathUtils.multiplyAddShort(predicted, out, table.stepSize);
            residual[i] = (short) out;
        }

        int base = indices[0] * order;
        for (int k = 0; k < order; k++) {
            int previous = k == 0 ? 0 : table.vectors[base + k - 1];
            int current = table.vectors[base + k];
            // 256 closes the last gap at the top of the Q8 range. Consecutive vector entries must
            // differ, or the divisions below throw.
            int next = k + 1 == order ? 256 : table.vectors[base + k + 1];
            // Weight in Q9: an approximate square root of the Laroia weight in Q18.
            int w2 = (1024 / (current - previous) + 1024 / (next - current)) << 16;
            int zeros = MathUtils.leadingZeros(w2);
            int fraction = (w2 >> (24 - zeros)) & 127;
            int y = ((zeros & 1) != 0 ? 32768 : 46214) >> (zeros >> 1);
            int weight = MathUtils.multiplyAddShort(y, y, MathUtils.multiply16(213, fraction));
            // The residual, divided by the weight, is added to the vector entry raised from Q8 to
            // Q15.
            int value = MathUtils.divide(residual[k] << 14, weight) + (current << 7);
            nlsf[k] = (short) MathUtils.clamp(value, 0, 32767);
        }
        stabilize(nlsf, table.minSpacing, order);
    }

    /** Moves NLSFs apart until each gap is at least its minimum (RFC 6716, 4.2.7.5.4). */
    private static void stabilize(short[] nlsf, short[] minSpacing, int order) {
        // Each of up to 20 rounds finds the gap that falls furthest below its minimum, counting
        // the edges at 0 and 32768, and fixes only that gap.
        for (int loop = 0; loop < 20; loop++) {
            int minDiff = nlsf[0] - minSpacing[0];
            int at = 0;
            for (int i = 1; i < order; i++) {
                int diff = nlsf[i] - (nlsf[i - 1] + minSpacing[i]);
                if (diff < minDiff) {
                    minDiff = diff;
                    at = i;
                }
            }
            int last = 32768 - (nlsf[order - 1] + minSpacing[order]);
            if (last < minDiff) {
                minDiff = last;
                at = order;
            }
            if (minDiff >= 0) {
                return;
            }
            if (at == 0) {
                nlsf[0] = minSpacing[0];
            } else if (at == order) {
                nlsf[order - 1] = (short) (32768 - minSpacing[order]);
            } else {
                int minCenter = 0;
                for (int k = 0; k < at; k++) {
                    minCenter += minSpacing[k];
                }
                minCenter += minSpacing[at] >> 1;
                int maxCenter = 32768;
                for (int k = order; k > at; k--) {
                    maxCenter -= minSpacing[k];
                }
                maxCenter -= minSpacing[at] >> 1;
                // A middle pair is re-centered on its rounded midpoint, kept where the minimums on
                // both sides still fit: 1000 and 1010 with minimum 100 become 955 and 1055.
                int center = MathUtils.clamp(MathUtils.shiftRightRound(nlsf[at - 1] + nlsf[at], 1), minCenter, maxCenter);
                nlsf[at - 1] = (short) (center - (minSpacing[at] >> 1));
                nlsf[at] = (short) (nlsf[at - 1] + minSpacing[at]);
            }
        }
        // Fallback after 20 rounds: sort, then enforce the spacing from both ends.
        Arrays.sort(nlsf, 0, order);
        // A forward pass lifts each value to at least its neighbor plus the minimum; a backward
        // pass then pulls values under the top bound and wins where the two conflict.
        nlsf[0] = (short) MathUtils.max(nlsf[0], minSpacing[0]);
        for (int i = 1; i < order; i++) {
            nlsf[i] = (short) MathUtils.max(nlsf[i], MathUtils.clamp(nlsf[i - 1] + minSpacing[i], Short.MIN_VALUE, Short.MAX_VALUE));
        }
        nlsf[order - 1] = (short) MathUtils.minInt(nlsf[order - 1], 32768 - minSpacing[order]);
        for (int i = order - 2; i >= 0; i--) {
            nlsf[i] = (short) MathUtils.minInt(nlsf[i], nlsf[i + 1] - minSpacing[i + 1]);
        }
    }

    /**
     * LPC coefficients in Q12 from NLSFs in Q15 (RFC 6716, 4.2.7.5.6 to 4.2.7.5.8), limited to 16
     * bits and made stable by bandwidth expansion.
     */
    static void applyPredictor(short[] lpc, short[] nlsf, int order) {
        byte[] ordering = order == 16 ? ORDERING_16 : ORDERING_10;
        int[] cosines = new int[order];
        for (int k = 0; k < order; k++) {
            // The top bits of the Q15 value index the cosine table and the low 8 bits interpolate
            // toward the next entry.
            int index = nlsf[k] >> 8;
            int fraction = nlsf[k] - (index << 8);
            int cos = CodebookTables.cosineTable[index];
            int delta = CodebookTables.cosineTable[index + 1] - cos;
            // Q16, linearly interpolated between table points.
            cosines[ordering[k]] = MathUtils.shiftRightRound((cos << 8) + delta * fraction, 4);
        }

        int half = order >> 1;
        int[] p = polynomial(cosines, 0, half);
        int[] q = polynomial(cosines, 1, half);
        // Q17 coefficients from the sum and difference polynomials.
        int[] a = new int[order];
        for (int k = 0; k < half; k++) {
            int pSum = p[k + 1] + p[k];
            int qDiff = q[k + 1] - q[k];
            a[k] = -qDiff - pSum;
            a[order - k - 1] = qDiff - pSum;
        }

        int round;
        for (round = 0; round < 10; round++) {
            int maxAbs = 0;
            int at = 0;
            for (int k = 0; k < order; k++) {
                int abs = MathUtils.abs(a[k]);
                if (abs > maxAbs) {
                    maxAbs = abs;
                    at = k;
                }
            }
            maxAbs = MathUtils.shiftRightRound(maxAbs, 5);
            if (maxAbs <= Short.MAX_VALUE) {
                break;
            }
            // 163838 is the largest value for which (maxAbs - 32767) << 14 still fits in an int.
            // chirp shrinks the farther maxAbs is past 32767 and the earlier the largest
            // coefficient sits: maxAbs 40000 at index 0 gives 65470 - 11850 = 53620.
            maxAbs = MathUtils.minInt(maxAbs, 163838);
            int chirp = 65470 - MathUtils.divide((maxAbs - Short.MAX_VALUE) << 14, (maxAbs * (at + 1)) >> 2);
            Transform.applyWindow(a, order, chirp);
        }
        for (int k = 0; k < order; k++) {
            int value = MathUtils.shiftRightRound(a[k], 5);
            // After 10 rounds the values are clamped, and a is refreshed from them so the
            // stability loop starts from what lpc holds.
            if (round == 10) {
                lpc[k] = (short) MathUtils.clamp(value, Short.MIN_VALUE, Short.MAX_VALUE);
                a[k] = lpc[k] << 5;
            } else {
                lpc[k] = (short) value;
            }
        }

        // An inverse prediction gain below 1/10000 in Q30 counts as unstable.
        for (int i = 0; i < 16 && Transform.estimateOrder(lpc, order) < 107374; i++) {
            // Each round passes a smaller chirp (65534, 65532, 65528 and so on) and recomputes lpc
            // from a.
            Transform.applyWindow(a, order, 65536 - (2 << i));
            for (int k = 0; k < order; k++) {
                lpc[k] = (short) MathUtils.shiftRightRound(a[k], 5);
            }
        }
    }

    /** Coefficients in Q16 of the product of (1 - c z^-1 + z^-2) over every other cosine from first. */
    private static int[] polynomial(int[] cosines, int first, int half) {
        int[] out = new int[half + 1];
        out[0] = 1 << 16;
        out[1] = -cosines[first];
        for (int k = 1; k < half; k++) {
            int c = cosines[first + 2 * k];
            // Multiplies in one more factor in place; n runs downward so that out[n - 1] and out[n
            // - 2] still hold their old values when read.
            out[k + 1] = (out[k - 1] << 1) - MathUtils.multiplyShift(c, out[k], 16);
            for (int n = k; n > 1; n--) {
                out[n] += out[n - 2] - MathUtils.multiplyShift(c, out[n - 1], 16);
            }
            out[1] -= c;
        }
        return out;
    }
}
