/*
 * Writes a byte array as an IntegerValue length prefix followed by the raw bytes, and reads it
 * back in two read calls after start. A LengthPrefix decodes the prefix, and the next call
 * receives the body. A null array is the single null byte IntegerValue writes.
 */
package app.wire.values;

import app.value.ByteArrayHolder;
import app.wire.codec.StreamCodec;
import app.wire.prefix.LengthPrefix;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ByteArrayValue extends ByteArrayHolder
    implements
      StreamCodec
{
  private transient LengthPrefix reader;
  private transient boolean reading;

  @Override
  public void write(OutputStream stream) throws IOException
  {
    writeBytes(this.getBytes(), stream);
  }

  public static void writeBytes(byte[] val,
                                OutputStream stream)
                                    throws IOException
  {
    if (val == null)
    {
      IntegerValue.writeInteger(null, stream);
    }
    else
    {
      IntegerValue.writeInteger(val.length, stream);
      stream.write(val);
    }
  }

  @Override
  public int start()
  {
    this.setBytes(null);
    this.reader = new LengthPrefix();
    this.reading = true;
    return this.reader.start();
  }

  @Override
  public int read(byte[] buffer,
                  int offset,
                  int length)
  {
    int result = 0;
    if (this.reading)
    {
      result = this.reader.read(buffer, offset, length);
      // A non-positive result means the prefix is done: a null prefix leaves bytes null and
      // returns 0, otherwise the length returned is the body size, so a zero length also returns
      // 0.
      if (result <= 0)
      {
        if (this.reader.isNull())
        {
          this.setBytes(null);
          result = 0;
        }
        else
        {
          this.reading = false;
          result = this.reader.intValue();
        }
      }
    }
    else
    {
      this.reader = null;
      // When the range covers the whole buffer, the caller's array itself is passed to setBytes;
      // otherwise the range is copied into a new array.
      if (offset == 0 && buffer.length == length)
        this.setBytes(buffer);
      else
      {
        byte[] b = new byte[length];
        System.arraycopy(buffer, offset, b, 0, length);
        this.setBytes(b);
      }
    }
    return result;
  }

}
