/*
 * Routes both Encoder entry points to the matching writeValue overload. A subclass therefore
 * writes each field through elementEncoder twice, once for a ByteSink and once for an
 * OutputStream.
 */
package asn1.writers;

import codec.Encoder;
import java.io.IOException;
import java.io.OutputStream;
import sink.ByteSink;

/**
 * An Encoder whose subclasses write a value's fields with the element encoder.
 */
public abstract class ObjectWriter implements Encoder
{
   /**
    * The encoder that subclasses use for each element, set once at construction.
    */
   protected final Encoder elementEncoder;

   protected ObjectWriter(Encoder elementEncoder)
   {
      this.elementEncoder = elementEncoder;
   }

   @Override
   public void encode(Object value, ByteSink sink)
   {
      writeValue(value, sink);
   }

   @Override
   public void write(Object value, OutputStream dest) throws IOException
   {
      writeValue(value, dest);
   }

   protected abstract void writeValue(Object value, ByteSink sink);

   protected abstract void writeValue(Object value, OutputStream dest) throws IOException;
}
