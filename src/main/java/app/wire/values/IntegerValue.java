/*
 * Codes a nullable Integer in one to five bytes. A header carries the sign, the count of following
 * bytes and the low four bits; the remaining magnitude bits follow little-endian. start asks for
 * the one header byte, read returns the count, and the next read gets that many bytes. The
 * transient fields carry the sign and low bits between those calls.
 */
package app.wire.values;

import app.value.IntegerHolder;
import app.wire.codec.StreamCodec;
import java.io.IOException;
import java.io.OutputStream;

public abstract class IntegerValue extends IntegerHolder
    implements
      StreamCodec
{
  private transient int lowBits;
  private transient boolean negative;
  private transient boolean reading;

  public IntegerValue(Integer value)
  {
    super(value);
  }

  @Override
  public void write(OutputStream stream) throws IOException
  {
    writeInteger((Integer) getValue(), stream);
  }

  public static void writeInteger(Integer val,
                                  OutputStream stream)
                                      throws IOException
  {
    if (val == null)
    {
      stream.write(0);
      return;
    }
    // header byte: sign flag, count of following bytes, low four bits
    final byte[] buffer = new byte[7];
    int b1;
    int d;
    // A non-negative value sets bit 7, so 0 encodes as 0x80 and stays distinct from the null byte
    // 0. Example: 300 = 0x12C gives header 0x8C + (1 << 4) = 0x9C and body byte 0x12.
    if (val < 0)
    {
      // Both values come from the magnitude: for −20, (16 − 12) & 0x0f = 4 and (−(−4) >> 4) + 1 =
      // 1, matching 20 = 1·16 + 4.
      b1 = (16 - (val & 0x0f)) & 0x0f;
      d = (-(val + 16) >> 4) + 1;
    }
    else
    {
      b1 = (val & 0x0f) | 0x80;
      d = val >> 4;
    }
    int count = 0;
    while (d > 0)
    {
      count++;
      int low = d & 0xff;
      buffer[count] = (byte) low;
      d = (d - low) >> 8;
    }
    buffer[0] = (byte) (b1 + (count << 4));
    stream.write(buffer, 0, count + 1);
  }

  public IntegerValue()
  {}

  @Override
  public int start()
  {
    setValue(null);
    this.reading = true;
    return 1;
  }

  @Override
  public int read(byte[] buffer,
                  int offset,
                  int length)
  {
    int result = 0;
    if (this.reading)
    {
      int b = buffer[offset];
      if (b == 0)
      {
        setValue(null);
      }
      else
      {
        this.reading = false;
        // Adding 256 and masking turns the signed byte into its unsigned value, so 0x9C arriving
        // as −100 becomes 156.
        b += 256;
        b = b & 0xff;
        this.negative = (b & 0x80) == 0;
        this.lowBits = b & 0x0f;
        b = (b & (0x07 << 4)) >> 4;
        result = b;
        if (b == 0)
        {
          int val = this.lowBits;
          if (this.negative)
            val = -val;
          setValue(val);
        }
      }
    }
    else
    {
      int value = 0;
      int j = offset + length - 1;
      // Walks the body from last byte to first to undo the little-endian order; 0x12 gives 18, and
      // 18 << 4 | 12 = 300.
      for (int i = j; i >= offset; i--)
      {
        int b = buffer[i];
        b += 256;
        value = (value << 8) | (b & 0xff);
      }
      value = (value << 4) | this.lowBits;
      if (this.negative)
        value = -value;
      setValue(value);
    }
    return result;
  }
}
