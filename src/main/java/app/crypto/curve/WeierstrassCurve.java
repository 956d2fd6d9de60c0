/*
 * Affine point addition and doubling on a short Weierstrass curve over a prime field, supplying
 * the two operations that the inherited double-and-add multiplyPoint calls. Every coordinate is
 * reduced into [0, prime).
 */
package app.crypto.curve;

import java.math.BigInteger;

public class WeierstrassCurve extends AbstractCurve
{

  /*-
   * y² = x³ + ax + b
   */

  public final BigInteger prime;
  public final BigInteger coefA;
  public final BigInteger coefB;

  WeierstrassCurve(BigInteger p, BigInteger a, BigInteger b, ECPoint generator)
  {
    super(generator);
    this.prime = p;
    this.coefA = a;
    this.coefB = b;
  }

  /**
   * Equal x switches to the tangent slope (3x² + a)/(2y), so adding a point to itself matches
   * doublePoint; otherwise the chord slope is used. In both cases x = s² − x1 − x2 and y = s·(x1 −
   * x) − y1.
   */
  @Override
  public ECPoint addPoints(ECPoint a, ECPoint b)
  {
    BigInteger s;
    if (a.affineX.equals(b.affineX))
    {
      s = a.affineX.modPow(TWO, prime).multiply(THREE).add(coefA)
          .multiply(TWO.multiply(a.affineY).mod(prime).modInverse(prime)).mod(prime);
    }
    else
    {
      s = a.affineY.subtract(b.affineY).add(prime).mod(prime)
          .multiply(a.affineX.subtract(b.affineX).add(prime).mod(prime).modInverse(prime))
          .mod(prime);
    }
    BigInteger x = s.modPow(TWO, prime).subtract(a.affineX).subtract(b.affineX).add(prime)
        .add(prime).mod(prime);
    BigInteger y = s.multiply(a.affineX.subtract(x).add(prime).mod(prime)).subtract(a.affineY)
        .add(prime).mod(prime);
    return new ECPoint(x, y);
  }

  @Override
  public ECPoint doublePoint(ECPoint a)
  {
    BigInteger s = a.affineX.modPow(TWO, prime).multiply(THREE).add(coefA)
        .multiply(TWO.multiply(a.affineY).mod(prime).modInverse(prime)).mod(prime);
    BigInteger x = s.modPow(TWO, prime).subtract(a.affineX).subtract(a.affineX).add(prime)
        .add(prime).mod(prime);
    BigInteger y = s.multiply(a.affineX.subtract(x).add(prime).mod(prime)).subtract(a.affineY)
        .add(prime).mod(prime);
    return new ECPoint(x, y);
  }

}
