/*
 * Holds a point's affine x and y in final fields, with equality and hashing over both coordinates
 * and null treated as a value, so the x-only results of the Montgomery ladder still compare.
 */
package app.crypto.curve;

import java.math.BigInteger;

public class ECPoint
{

  public final BigInteger affineX;
  public final BigInteger affineY;

  public ECPoint(BigInteger x, BigInteger y)
  {
    this.affineX = x;
    this.affineY = y;
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + (affineX == null ? 0 : affineX.hashCode());
    result = prime * result + (affineY == null ? 0 : affineY.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    ECPoint other = (ECPoint) obj;
    if (affineX == null)
    {
      if (other.affineX != null)
        return false;
    }
    else if (!affineX.equals(other.affineX))
      return false;
    if (affineY == null)
    {
      if (other.affineY != null)
        return false;
    }
    else if (!affineY.equals(other.affineY))
      return false;
    return true;
  }

  @Override
  public String toString()
  {
    // affineX goes through toString(10) and must be non-null, while a null affineY, as the
    // Montgomery ladder returns, prints as null through string concatenation.
    return "ECPoint [x=" + affineX.toString(10) + ", y=" + affineY + "]";
  }

}
