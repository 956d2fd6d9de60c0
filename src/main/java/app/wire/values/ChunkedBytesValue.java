/*
 * Uses the same length-prefixed format and two-step read as ByteArrayValue, but keeps the value in
 * inherited ChunkedBuffer chunks that write streams without joining them. A finished flag, set by
 * signal and reported by isReady, lets callers wait on the value. Like the read state, the flag is
 * transient.
 */
package app.wire.values;

import app.buffer.ChunkedBuffer;
import app.wire.codec.StreamCodec;
import app.wire.prefix.LengthPrefix;
import callbacks.Waitable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import providers.Checkable;
import providers.ValueSupplier;

/**
 * Serializable chunked byte value.
 */
public abstract class ChunkedBytesValue extends ChunkedBuffer
    implements
      StreamCodec,
      Waitable,
      ValueSupplier,
      Checkable,
      Serializable
{
  private transient LengthPrefix reader;
  private transient boolean reading;
  /**
   * Being transient, a deserialized instance reports isReady false until signal is called; start
   * does not reset it.
   */
  private transient boolean finished = false;

  public ChunkedBytesValue()
  {}

  public ChunkedBytesValue(byte[] array)
  {
    super(array);
  }

  @Override
  public boolean isReady()
  {
    return finished;
  }

  @Override
  public void signal()
  {
    this.finished = true;
  }

  @Override
  public void write(OutputStream out) throws IOException
  {
    if (this.isNull())
    {
      IntegerValue.writeInteger(null, out);
    }
    else
    {
      // The prefix counts filledLength + lastChunkLength. A non-zero lastChunkLength cuts the
      // final chunk to that many bytes; otherwise every chunk is written whole. An empty chunk
      // list writes the prefix alone.
      IntegerValue.writeInteger(this.filledLength + this.lastChunkLength, out);
      if (this.chunks.size() != 0)
        if (this.lastChunkLength != 0)
        {
          // the last chunk is only partly used
          for (int i = 0; i < this.chunks.size() - 1; i++)
            out.write(this.chunks.get(i));
          out.write(this.chunks.get(this.chunks.size() - 1), 0, this.lastChunkLength);
        }
        else
        {
          for (int i = 0; i < this.chunks.size(); i++)
            out.write(this.chunks.get(i));
        }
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
      // Prefix finished: null keeps the value null and returns 0, otherwise the body length is
      // returned for the next call.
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
