/*
 * Encodes a List of Extension items one after another. Each is a constructed SEQUENCE header (tag
 * 16) around the OID encoding and an OCTET STRING (tag 4) holding the value's UTF-8 bytes. sizeOf
 * adds up the same parts that encode writes, using contentOf for each item's inner length, so the
 * two stay equal. An element that is not an Extension fails its cast.
 */
package extension;

import asn1.primitives.LengthCodec;
import asn1.primitives.ObjectIdentifierCodec;
import asn1.primitives.PrimitiveCodecBase;
import java.nio.charset.StandardCharsets;
import java.util.List;
import types.TagClass;

/**
 * A certificate's extensions: SEQUENCE OF SEQUENCE { extnID, extnValue OCTET STRING }, one per
 * Extension of the List, its value's UTF-8 bytes as extnValue; critical is left at its default.
 */
public class ExtensionListCodec extends PrimitiveCodecBase<List>
{
  public static final ExtensionListCodec INSTANCE = new ExtensionListCodec();

  private static int contentOf(final Extension item)
  {
    final int value = item.value.getBytes(StandardCharsets.UTF_8).length;
    // This inner length must be known before the item's SEQUENCE header can be written.
    return ObjectIdentifierCodec.INSTANCE.computeLength(item.type) + LengthCodec.headerLength(4, value) + value;
  }

  @Override
  protected int sizeOf(final List items)
  {
    int size = 0;
    for (final Object item : items) {
      final int content = contentOf((Extension) item);
      // Each item adds its SEQUENCE header plus its content; an empty list sizes to 0 and encodes
      // nothing.
      size += LengthCodec.headerLength(16, content) + content;
    }
    return size;
  }

  @Override
  protected int encode(final List items, final byte[] output, final int offset)
  {
    int index = offset;
    for (final Object item : items) {
      final Extension extension = (Extension) item;
      final byte[] value = extension.value.getBytes(StandardCharsets.UTF_8);
      // Passes true here, unlike the OCTET STRING header below, which passes false, because this
      // SEQUENCE wraps other elements.
      index += LengthCodec.encodeHeader(TagClass.UNIVERSAL, 16, true, contentOf(extension), output, index);
      index += ObjectIdentifierCodec.INSTANCE.encode(extension.type, output, index);
      index += LengthCodec.encodeHeader(TagClass.UNIVERSAL, 4, false, value.length, output, index);
      System.arraycopy(value, 0, output, index, value.length);
      index += value.length;
    }
    return index - offset;
  }
}
