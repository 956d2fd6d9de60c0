/*
 * Arithmetic on a Montgomery curve over a prime field. addPoints and doublePoint use this curve
 * form's chord and tangent formulas and serve the inherited double-and-add. multiplyPoint is
 * replaced by a ladder on projective (X : Z) pairs that reads only the start point's x and returns
 * y as null. recoverPoint rebuilds a full point from an x with sqrtModP.
 */
package app.crypto.curve;

import java.math.BigInteger;

public class MontgomeryCurve extends AbstractCurve
{

  /*-
   * by² = x³ + ax² + x = f(x)
   */

  public final BigInteger prime;
  public final BigInteger coefA;
  public final BigInteger coefB;
  public final int bits;
  private final BigInteger ladderConstant;

  MontgomeryCurve(BigInteger p, BigInteger a, BigInteger b, int bits, ECPoint generator)
  {
    super(generator);
    this.prime = p;
    this.coefA = a;
    this.coefB = b;
    this.bits = bits;
    // The ladder's doubling constant (a − 2)/4; for CURVE25519's a = 486662 it is 486660 / 4 =
    // 121665, with no remainder dropped by shiftRight.
    ladderConstant = a.subtract(BigInteger.valueOf(2)).shiftRight(2);
  }

  /**
   * Equal x takes the tangent slope (3x² + 2ax + 1)/(2by), otherwise the chord slope. The result
   * is x = b·s² − a − x1 − x2 and y = (2x1 + x2 + a)·s − b·s³ − y1, each reduced into [0, prime).
   */
  @Override
  protected ECPoint addPoints(ECPoint a, ECPoint b)
  {
    BigInteger s;
    if (a.affineX.equals(b.affineX))
    {
      s = a.affineX.modPow(TWO, prime).multiply(THREE).add(TWO.multiply(coefA).multiply(a.affineX))
          .add(BigInteger.ONE).mod(prime).multiply(TWO.multiply(coefB).multiply(a.affineY).mod(prime).modInverse(prime))
          .mod(prime);
    }
    else
    {
      s = a.affineY.subtract(b.affineY).add(prime).mod(prime)
          .multiply(a.affineX.subtract(b.affineX).add(prime).mod(prime).modInverse(prime))
          .mod(prime);
    }
    BigInteger x = s.modPow(TWO, prime).multiply(coefB).subtract(coefA).subtract(a.affineX)
        .subtract(b.affineX).add(prime).add(prime).add(prime).mod(prime);
    BigInteger y = TWO.multiply(a.affineX).add(b.affineX).add(coefA).multiply(s).mod(prime)
        .subtract(s.modPow(THREE, prime).multiply(coefB).mod(prime)).subtract(a.affineY)
        .add(prime).add(prime).mod(prime);
    return new ECPoint(x, y);
  }

  @Override
  protected ECPoint doublePoint(ECPoint a)
  {
    BigInteger s = a.affineX.modPow(TWO, prime).multiply(THREE).add(TWO.multiply(coefA)
        .multiply(a.affineX)).add(BigInteger.ONE).mod(prime)
        .multiply(TWO.multiply(coefB).multiply(a.affineY).mod(prime).modInverse(prime)).mod(prime);
    BigInteger x = s.modPow(TWO, prime).multiply(coefB).subtract(coefA).subtract(a.affineX)
        .subtract(a.affineX).add(prime).add(prime).add(prime).mod(prime);
    BigInteger y = THREE.multiply(a.affineX).add(coefA).multiply(s).mod(prime)
        .subtract(s.modPow(THREE, prime).multiply(coefB).mod(prime)).subtract(a.affineY)
        .add(prime).add(prime).mod(prime);
    return new ECPoint(x, y);
  }

  /**
   * Solves b·y² = x³ + ax² + x for y; sqrtModP throws IllegalArgumentException when the right side
   * has no root. odd = true returns prime − y, otherwise the root as sqrtModP gave it.
   */
  public ECPoint recoverPoint(BigInteger x,
                              boolean odd)
  {
    BigInteger y = x.modPow(THREE, prime).add(x.modPow(TWO, prime).multiply(coefA)).add(x)
        .mod(prime);
    y = sqrtModP(y.multiply(coefB.modInverse(prime)).mod(prime), prime);
    return new ECPoint(x, (odd) ? y.negate().add(prime).mod(prime) : y);
  }

  /**
   * (x2 : z2) starts at the neutral pair (1 : 0) and (x3 : z3) at the start point, and each bit
   * doubles one of them and adds the two. Their difference therefore stays the start point, which
   * lets the sum's Z be multiplied by x1. Rather than swapping values, swap records which slot
   * holds the larger multiple.
   */
  @Override
  public ECPoint multiplyPoint(BigInteger fact,
                           ECPoint startPoint)
  {
    BigInteger x1 = startPoint.affineX;
    boolean swap = false;
    BigInteger x2 = BigInteger.ONE; // get 2^k P -> (x2, z2)
    BigInteger z2 = BigInteger.ZERO;
    BigInteger x3 = startPoint.affineX;
    BigInteger z3 = BigInteger.ONE; // get (2^k+1) P -> (x3, z3)
    for (int i = bits - 1; i >= 0; --i)
    {
      // (dx, dz) is doubled, (tx, tz) is added to it
      BigInteger dx;
      BigInteger dz;
      BigInteger tx;
      BigInteger tz;
      // When the bit differs from the swap state, the roles flip; from the unswapped state, bit 1
      // doubles (x3 : z3) into x2 and leaves the sum in x3.
      if (swap != fact.testBit(i))
      {
        swap = !swap;
        dx = x3;
        dz = z3;
        tx = x2;
        tz = z2;
      }
      else
      {
        dx = x2;
        dz = z2;
        tx = x3;
        tz = z3;
      }

      BigInteger x = dx.add(dz).mod(prime); // dx+dz
      BigInteger x22 = x.modPow(TWO, prime); // (dx+dz)^2
      BigInteger z = dx.subtract(dz).add(prime).mod(prime); // dx-dz
      BigInteger z22 = z.modPow(TWO, prime); // (dx-dz)^2
      BigInteger k = x22.subtract(z22).add(prime).mod(prime); // (dx+dz)^2-(dx-dz)^2
      BigInteger u = tx.subtract(tz).add(prime).mod(prime).multiply(x).mod(prime);
      BigInteger v = tx.add(tz).mod(prime).multiply(z).mod(prime);
      x3 = u.add(v).mod(prime).modPow(TWO, prime);
      z3 = u.subtract(v).add(prime).mod(prime).modPow(TWO, prime).multiply(x1).mod(prime);

      x2 = x22.multiply(z22).mod(prime);
      z2 = k.multiply(ladderConstant).add(x22).mod(prime).multiply(k).mod(prime);
    }
    BigInteger px;
    BigInteger pz;
    if (swap)
    {
      px = x3;
      pz = z3;
    }
    else
    {
      px = x2;
      pz = z2;
    }

    // Divides X by Z using Z^(prime − 2) = Z⁻¹; a zero Z, as for fact = 0, gives x = 0.
    px = pz.modPow(prime.subtract(TWO), prime).multiply(px).mod(prime);
    return new ECPoint(px, null);
  }
}
