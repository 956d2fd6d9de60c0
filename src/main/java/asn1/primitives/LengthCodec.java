/*
 * Computes and writes DER identifier and length octets. headerLength predicts exactly what
 * encodeHeader writes for the same tag number and length, and callers rely on that when sizing
 * buffers.
 */
package asn1.primitives;

import types.TagClass;

/**
 * DER identifier and length octets.
 */
public class LengthCodec
{
  /**
   * The size of the identifier and length octets for a content of contentLength bytes.
   */
  public static int headerLength(final int tagNumber, final int contentLength)
  {
    int size = 1;
    // Tag numbers of 31 and up take the high form: a marker byte plus base-128 digits.
    if (tagNumber >= 31) {
      size += ObjectIdentifierCodec.base128Length(tagNumber);
    }
    size++;
    // Lengths of 128 and up use the long form: one count byte plus the length's big-endian bytes.
    // For example, 300 = 0x012C gives 82 01 2C, which makes a 4-byte header with a low tag.
    if (contentLength >= 128) {
      for (int rest = contentLength; rest != 0; rest >>>= 8) {
        size++;
      }
    }
    return size;
  }

  /**
   * Writes the identifier and length octets at off and returns their size.
   */
  public static int encodeHeader(final TagClass tagClass, final int tagNumber, final boolean constructed, final int contentLength, final byte[] output, final int off)
  {
    int index = off;
    int first = tagClass.bits | (constructed ? 0x20 : 0);
    if (tagNumber < 31) {
      output[index++] = (byte) (first | tagNumber);
    } else {
      output[index++] = (byte) (first | 0x1F);
      for (int j = ObjectIdentifierCodec.base128Length(tagNumber) - 1; j >= 0; j--) {
        // Base-128 digits go most significant first, with the 0x80 continuation bit on every digit
        // but the last.
        output[index++] = (byte) ((j > 0 ? 0x80 : 0) | ((tagNumber >>> (7 * j)) & 0x7F));
      }
    }
    if (contentLength < 128) {
      output[index++] = (byte) contentLength;
    } else {
      int bytes = 0;
      for (int rest = contentLength; rest != 0; rest >>>= 8) {
        bytes++;
      }
      output[index++] = (byte) (0x80 | bytes);
      for (int j = bytes - 1; j >= 0; j--) {
        output[index++] = (byte) (contentLength >>> (8 * j));
      }
    }
    return index - off;
  }
}
