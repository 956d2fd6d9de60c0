/*
 * Encodes a name attribute as the object identifier's encoding, then a UTF8String header (tag 12)
 * and the value's UTF-8 bytes. sizeOf and encode compute the same three parts, so the sizes they
 * report match; no outer SEQUENCE header is written by these methods.
 */
package entry;

import asn1.primitives.LengthCodec;
import asn1.primitives.ObjectIdentifierCodec;
import asn1.primitives.PrimitiveCodecBase;
import extension.Extension;
import java.nio.charset.StandardCharsets;
import types.TagClass;

/**
 * An attribute of a name as SEQUENCE { type OBJECT IDENTIFIER, value UTF8String }.
 */
public class EntryCodec extends PrimitiveCodecBase<Extension>
{
  public static final EntryCodec INSTANCE = new EntryCodec();

  @Override
  protected int sizeOf(final Extension entry)
  {
    final int text = entry.value.getBytes(StandardCharsets.UTF_8).length;
    // Content length is the OID encoding plus the header plus the text; e.g. if the header takes 2
    // bytes, a 4-byte value adds 6.
    return ObjectIdentifierCodec.INSTANCE.computeLength(entry.type) + LengthCodec.headerLength(12, text) + text;
  }

  @Override
  protected int encode(final Extension entry, final byte[] output, final int offset)
  {
    final byte[] text = entry.value.getBytes(StandardCharsets.UTF_8);
    int index = offset + ObjectIdentifierCodec.INSTANCE.encode(entry.type, output, offset);
    index += LengthCodec.encodeHeader(TagClass.UNIVERSAL, 12, false, text.length, output, index);
    System.arraycopy(text, 0, output, index, text.length);
    // Counts the bytes written from offset, which is the same total that sizeOf gives.
    return index + text.length - offset;
  }
}
