/*
 * Checks the Montgomery curve arithmetic of CURVE25519: doubling and addition must agree with
 * scalar multiplication, and point recovery must use a coefficient b other than one.
 */
package app.crypto.curve;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import org.junit.Test;

public class MontgomeryCurveTest {
    private static final MontgomeryCurve CURVE = AbstractCurve.CURVE25519;

    @Test
    public void doublingAndAddingAgreeWithTheLadder() {
        // Only affine x is compared: doublePoint(G) against multiplying by 2, and 2G plus G
        // against multiplying by 3.
        ECPoint twice = CURVE.doublePoint(CURVE.generator);
        assertEquals(CURVE.multiplyPoint(BigInteger.valueOf(2), CURVE.generator).affineX, twice.affineX);
        assertEquals(CURVE.multiplyPoint(BigInteger.valueOf(3), CURVE.generator).affineX, CURVE.addPoints(twice, CURVE.generator).affineX);
    }

    @Test
    public void recoveredPointLiesOnACurveWhoseBIsNotOne() {
        MontgomeryCurve curve = new MontgomeryCurve(CURVE.prime, CURVE.coefA, BigInteger.valueOf(4), 256, CURVE.generator);
        BigInteger x = CURVE.generator.affineX;
        // With b = 4, a y solved as if b were 1 would give 4·y² in place of the right side, so the
        // check below fails unless coefB is used.
        ECPoint point = curve.recoverPoint(x, false);
        // b·y² = x³ + a·x² + x
        assertEquals(x.pow(3).add(curve.coefA.multiply(x.pow(2))).add(x).mod(curve.prime),
                curve.coefB.multiply(point.affineY.pow(2)).mod(curve.prime));
    }
}
