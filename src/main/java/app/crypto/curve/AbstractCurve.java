/*
 * Shared base for prime-field elliptic curves. Subclasses supply addPoints and doublePoint, and
 * multiplyPoint builds scalar multiples from them by right-to-left double-and-add;
 * multiplyGenerator starts that from the stored generator. The static jacobi method computes a
 * Jacobi symbol by halving and subtraction. sqrtModP uses it both to reject non-residues and to
 * find a non-residue for its Tonelli–Shanks loop. Points are affine pairs with no neutral element,
 * so a zero multiple comes back as null.
 */
package app.crypto.curve;

import java.math.BigInteger;

public abstract class AbstractCurve
{

  public static final WeierstrassCurve SECP256K1 = new WeierstrassCurve(
      new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFC2F", 16),
      BigInteger.ZERO, BigInteger.valueOf(7), new ECPoint(
          new BigInteger("79BE667EF9DCBBAC55A06295CE870B07029BFCDB2DCE28D959F2815B16F81798", 16),
          new BigInteger("483ADA7726A3C4655DA4FBFC0E1108A8FD17B448A68554199C47D08FFB10D4B8", 16)));
  /**
   * The coefficient −3 is stored as is; the Weierstrass arithmetic reduces every result with mod,
   * which returns a value in [0, prime), so the sign never reaches a coordinate.
   */
  public static final WeierstrassCurve P256 = new WeierstrassCurve(new BigInteger(
      "115792089210356248762697446949407573530086143415290314195533631308867097853951", 10),
      BigInteger.valueOf(-3),
      new BigInteger("5ac635d8aa3a93e7b3ebbd55769886bc651d06b0cc53b0f63bce3c3e27d2604b", 16),
      new ECPoint(
          new BigInteger("6b17d1f2e12c4247f8bce6e563a440f277037d812deb33a0f4a13945d898c296", 16),
          new BigInteger("4fe342e2fe1a7f9b8ee7eb4a7c0f9e162bce33576b315ececbb6406837bf51f5", 16)));
  /**
   * The prime is built as 2^255 − 19, and the 256 passed as bits makes the Montgomery ladder read
   * scalar bits 255 down to 0 only.
   */
  public static final MontgomeryCurve CURVE25519 = new MontgomeryCurve(BigInteger.ONE.shiftLeft(255)
      .subtract(BigInteger.valueOf(19)), BigInteger.valueOf(486662), BigInteger.valueOf(1), 256,
      new ECPoint(new BigInteger("9", 10), new BigInteger(
          "14781619447589544791020593568409986887264606134616475288964881837755586237401", 10)));

  public final ECPoint generator;

  protected abstract ECPoint addPoints(ECPoint a, ECPoint b);

  protected abstract ECPoint doublePoint(ECPoint a);

  protected static final BigInteger TWO = BigInteger.valueOf(2);
  protected static final BigInteger THREE = BigInteger.valueOf(3);

  protected AbstractCurve(ECPoint generator)
  {
    this.generator = generator;
  }

  /**
   * For fact = 5 (binary 101), bit 0 sets res = P, bit 1 only doubles p, and bit 2 adds p = 4P to
   * give 5P. A zero fact returns null. shiftRight never brings a negative BigInteger to zero, so
   * fact must be non-negative for the loop to end.
   */
  public ECPoint multiplyPoint(BigInteger fact, ECPoint startPoint)
  {
    ECPoint res = null;
    BigInteger f = fact;
    ECPoint p = startPoint;
    while (!BigInteger.ZERO.equals(f))
    {
      if (f.testBit(0))
      {
        if (res == null)
          res = p;
        else
          res = addPoints(res, p);
      }
      p = doublePoint(p);
      f = f.shiftRight(1);
    }
    return res;
  }

  public ECPoint multiplyGenerator(BigInteger fact)
  {
    return multiplyPoint(fact, generator);
  }

  private static final int[] JACOBI_TABLE = new int[] {
      0, 1, 0, -1, 0, -1, 0, 1 };

  /**
   * Avoids division: factors of 2 are stripped with a table multiplier, a and n are swapped under
   * a sign rule to keep a ≥ n, and n is subtracted until a is 0. For (2, 7), halving gives a = 1
   * and the swap gives a = 7, n = 1; subtraction drains a to 0 and n = 1 yields 1. A final n other
   * than 1 means a common factor and yields 0.
   */
  public static int jacobi(BigInteger a, BigInteger n)
  {
    if (n.equals(BigInteger.ZERO))
      return a.abs().equals(BigInteger.ONE) ? 1 : 0;

    // v = largest power of 2 dividing n, n = (2^v)u
    if (!a.testBit(0) && !n.testBit(0))
      return 0; // both even => 0
    long t = 1;
    if (n.signum() == -1)
    {
      n = n.negate();
      if (a.signum() == -1)
      {
        // n<0; a<0 => t=-1
        t = -1;
      }
    }
    BigInteger v = BigInteger.ZERO;
    while (!n.testBit(0))
    {
      v = v.add(BigInteger.ONE);
      n = n.divide(TWO);
    }
    if (v.testBit(0))
    {
      // An odd power of 2 stripped from n contributes the table entry for a mod 8; intValue() & 7
      // reads the two's complement low bits, so a = −3 indexes 5.
      t = t * JACOBI_TABLE[a.intValue() & 7];
    }
    if (a.signum() < 0)
    {
      if (n.testBit(1))
      {
        t = -t;
      }
      a = a.negate();
    }
    while (a.signum() != 0)
    {
      v = BigInteger.ZERO;
      while (!a.testBit(0))
      {
        v = v.add(BigInteger.ONE);
        a = a.divide(TWO);
      }
      if (v.testBit(0))
      {
        t = t * JACOBI_TABLE[n.intValue() & 7];
      }
      // Keeping a ≥ n lets the subtraction below stay non-negative; the swap flips the sign when
      // both values have bit 1 set.
      if (a.compareTo(n) < 0)
      {
        // exchange a,n
        if (n.testBit(1) && a.testBit(1))
        {
          t = -t;
        }
        BigInteger tmp = a;
        a = n;
        n = tmp;
      }
      a = a.subtract(n);
    }
    return n.equals(BigInteger.ONE) ? (int) t : 0;
  }

  /**
   * An input in (−P, 0) is lifted by one addition of P. A prime ending in binary 11 takes
   * a^((P+1)/4) directly: for P = 7 and a = 2 this gives 4, and 4² = 16 ≡ 2.
   */
  public static BigInteger sqrtModP(BigInteger n,
                                    BigInteger P)
  {
    BigInteger a = n;
    BigInteger p = P;
    if (a.compareTo(BigInteger.ZERO) < 0)
      a = a.add(p);
    if (a.equals(BigInteger.ZERO))
      return BigInteger.ZERO;
    if (p.equals(TWO))
      return a; // 0 0 \ 1 1
    if (p.testBit(0) && p.testBit(1))
    {
      if (jacobi(a, p) != 1)
      {
        throw new IllegalArgumentException("No quadratic residue: " +
            a + ", " + p);
      }
      a = a.modPow(p.add(BigInteger.ONE).shiftRight(2), p);
      return a;
    }
    BigInteger p1 = p.subtract(BigInteger.ONE);
    long twoExponent = 0;
    BigInteger Q = p1;
    while (!Q.testBit(0))
    {
      twoExponent++;
      Q = Q.shiftRight(1);
    }
    // With ie = (Q − 1)/2, u = a^ie gives h = a^Q and g = a^((Q+1)/2), so g² = h·a throughout; h =
    // 1 means g is already the root.
    BigInteger ie = Q.subtract(BigInteger.ONE).shiftRight(1);
    BigInteger u = a.modPow(ie, p);
    BigInteger h = u.multiply(u).remainder(p).multiply(a).remainder(p);
    BigInteger g = u.multiply(a).remainder(p);
    if (h.equals(BigInteger.ONE))
      return g;
    BigInteger z = TWO;
    while (jacobi(z, p) == 1)
      z = z.add(BigInteger.ONE);
    BigInteger c = z.modPow(ie.multiply(TWO).add(BigInteger.ONE), p);
    // Each pass finds the least m with h^(2^m) = 1 and scales g by c^(2^(ee−1)), shrinking the
    // order of h. For a = 10, P = 13: Q = 3, g = 9, h = 12, c = 8, then m = 1, g = 72 mod 13 = 7,
    // and 7² ≡ 10.
    while (h.compareTo(BigInteger.ONE) == 1)
    {
      long m = 0;
      BigInteger hh = h;
      while (!hh.equals(BigInteger.ONE))
      {
        hh = hh.multiply(hh).mod(p);
        m++;
      }
      long ee = twoExponent - m;
      if (ee == 0)
        throw new IllegalArgumentException("No quadratic residue: " +
            a + ", " + p);
      BigInteger b = BigInteger.ONE;
      for (long i = 0; i < ee - 1; i++)
        b = b.shiftLeft(1);
      BigInteger t = c.modPow(b, p);
      g = g.multiply(t).remainder(p);
      c = t.multiply(t).remainder(p);
      h = h.multiply(c).mod(p);
      twoExponent = m;
    }
    return g;
  }
}
