/*
 * Writes a nullable String as UTF-8 bytes in the ByteArrayValue format and reads it back through
 * the same prefix-then-body calls, decoding with StringUtil. A failure in either direction becomes
 * null instead of an exception.
 */
package app.wire.values;

import app.util.StringUtil;
import app.value.StringHolder;
import app.wire.codec.StreamCodec;
import app.wire.prefix.LengthPrefix;
import java.io.IOException;
import java.io.OutputStream;

public abstract class StringValue extends StringHolder
    implements
      StreamCodec
{
  private transient LengthPrefix reader;
  private transient boolean reading;

  public StringValue(String value)
  {
    super(value);
  }

  @Override
  public void write(OutputStream stream) throws IOException
  {
    writeString((String) this.getValue(), stream);
  }

  public static void writeString(String val,
                                 OutputStream stream)
                                     throws IOException
  {
    if (val == null)
    {
      IntegerValue.writeInteger(null, stream);
    }
    else
    {
      byte[] b = null;
      try
      {
        b = StringUtil.toUtf8Bytes(val);
      }
      catch (Exception e)
      {
        // an encoding failure is written as a null byte array
      }
      ByteArrayValue.writeBytes(b, stream);
    }
  }

  public StringValue()
  {}

  @Override
  public int start()
  {
    setValue(null);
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
      // A finished prefix returns the byte length for the next call, or 0 with the value left
      // null.
      if (result <= 0)
      {
        if (this.reader.isNull())
        {
          setValue(null);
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
      try
      {
        // The body is decoded straight from the given range of buffer; a failing decode leaves the
        // value null.
        setValue(StringUtil.fromUtf8Bytes(buffer, offset, length));
      }
      catch (Exception e)
      {
        setValue(null);
      }
    }
    return result;
  }
}
