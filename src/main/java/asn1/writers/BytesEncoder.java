/*
 * Writes a byte array with a 4-byte big-endian length first, to either a ByteSink or an
 * OutputStream; both paths emit the same bytes.
 */
package asn1.writers;

import codec.Encoder;
import java.io.IOException;
import java.io.OutputStream;
import sink.ByteSink;

/**
 * A byte array as its length (four bytes, big-endian) and then its bytes.
 */
public class BytesEncoder implements Encoder
{
   public static final BytesEncoder INSTANCE = new BytesEncoder();

   private static byte[] lengthOf(byte[] bytes)
   {
      int n = bytes.length;
      // For 300 bytes the prefix is 00 00 01 2C; the shifts take the bytes from high to low.
      return new byte[] { (byte)(n >>> 24), (byte)(n >>> 16), (byte)(n >>> 8), (byte)n };
   }

   @Override
   public void encode(Object value, ByteSink sink)
   {
      write((byte[])value, sink);
   }

   @Override
   public void write(Object value, OutputStream dest) throws IOException
   {
      write((byte[])value, dest);
   }

   public void write(byte[] bytes, ByteSink sink)
   {
      sink.write(lengthOf(bytes), 0, 4);
      sink.write(bytes, 0, bytes.length);
   }

   public void write(byte[] bytes, OutputStream dest) throws IOException
   {
      dest.write(lengthOf(bytes));
      dest.write(bytes);
   }
}
