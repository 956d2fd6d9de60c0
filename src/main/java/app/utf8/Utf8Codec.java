/*
 * Converts between Java strings and UTF-8 bytes by bit arithmetic, rejecting unpaired surrogates
 * and malformed input instead of replacing them. utf8Length and encode scan the chars backwards,
 * counting one byte per char plus one for values from 128 to 2047 and two for higher ones, so a
 * surrogate pair costs 2 + 2 = 4. encode then fills its exact-size array from the end, while
 * encodeInto writes forwards into a caller's buffer. decode validates and counts chars in one
 * pass, then builds them in a second pass that also checks code point ranges.
 */
package app.utf8;

public class Utf8Codec {

  static public int utf8Length(final String string) {
    if (string == null)
      return -1;

    int sum;
    final char[] chars = string.toCharArray();
    sum = chars.length;
    for (int i = chars.length - 1; i >= 0; i--) {
      final char c = chars[i];
      if (c >= 128) {
        if (c < 2048)
          sum++;
        else {
          // Going backwards, a surrogate must be a low one (DC00–DFFF) with a high one just before
          // it; a high surrogate met first, or a low one at index 0, is unpaired and gives -1.
          if ((c & 0xF800) == 0xD800) {
            if ((c & 0xFC00) == 0xD800 || i == 0)
              return -1;
            else {
              i--;
              if ((chars[i] & 0xFC00) != 0xD800)
                return -1;
            }
          }
          // For a pair this makes the two chars cost 4 bytes; any other char from 2048 up costs 3.
          sum += 2;
        }
      }
    }
    return sum;
  }

  static public byte[] encode(final String string) {
    if (string == null)
      return null;

    int position;
    final char chars[] = string.toCharArray();
    position = chars.length;
    for (int i = chars.length - 1; i >= 0; i--) {
      final char c = chars[i];
      if (c >= 128) {
        if (c < 2048)
          position++;
        else {
          if ((c & 0xF800) == 0xD800) {
            if ((c & 0xFC00) == 0xD800 || i == 0)
              return null;
            else {
              i--;
              if ((chars[i] & 0xFC00) != 0xD800)
                return null;
            }
          }
          position += 2;
        }
      }
    }

    final byte bytes[] = new byte[position];

    for (int i = chars.length - 1; i >= 0; i--) {
      final char c = chars[i];
      if (c >= 128) {
        if (c < 2048) {
          bytes[--position] = (byte) ((c & 0x3F) | 0x80);
          bytes[--position] = (byte) (((c & 0x7C0) >> 6) | 0xC0);
        }
        else {
          final int high;
          final int low;
          // The first pass already proved every surrogate is paired, so a low one here always has
          // its high one at i-1.
          if ((c & 0xFC00) == 0xDC00) {
            low = c;
            i--;
            high = chars[i];
            // Example: high D83D and low DE00 give 0x200 + (0x3D << 10) + 65536 = 0x1F600, written
            // as F0 9F 98 80.
            int fullChar = (low & 0x03FF) + ((high & 0x03FF) << 10) + 65536;
            bytes[--position] = (byte) ((fullChar & 0x003F) | 0x80);
            bytes[--position] = (byte) (((fullChar & 0x0FC0) >> 6) | 0x80);
            bytes[--position] = (byte) (((fullChar & 0x3F000) >> 12) | 0x80);
            bytes[--position] = (byte) (((fullChar & 0x1C0000) >> 18) | 0xF0);
          }
          else {
            bytes[--position] = (byte) ((c & 0x003F) | 0x80);
            bytes[--position] = (byte) (((c & 0x0FC0) >> 6) | 0x80);
            bytes[--position] = (byte) (((c & 0xF000) >> 12) | 0xE0);
          }
        }
      }
      else
        bytes[--position] = (byte) (c & 0xFF);
    }

    return bytes;
  }

  /**
   * limit is a byte count from offset, not an end index. Returns the bytes written, or -1 on null
   * input, an unpaired surrogate or lack of room; on -1 the bytes for the chars before the failing
   * one are already written.
   */
  static public int encodeInto(final String string, final byte[] bytes, final int offset, final int limit) {
    if (string == null)
      return -1;

    int position = offset;
    final char chars[] = string.toCharArray();
    int index = 0;
    final int totalchars = chars.length;
    final int maxIndex = offset + limit;
    while (index < totalchars) {
      final char c = chars[index++];

      if (c >= 128) {
        if (c < 2048) {
          if ((position + 2) <= maxIndex) {
            bytes[position++] = (byte) (((c & 0x7C0) >> 6) | 0xC0);
            bytes[position++] = (byte) ((c & 0x3F) | 0x80);
          }
          else
            return -1;
        }
        else {
          final int high;
          final int low;
          if ((c & 0xF800) == 0xD800) {
            // A low surrogate first, too little room for four bytes, or a high surrogate as the
            // last char all fail.
            if (c >= 0xDC00 || (position + 4) > maxIndex || index == totalchars)
              return -1;
            high = c;
            final char c2 = chars[index++];
            if ((c2 & 0xFC00) != 0xDC00)
              return -1;
            low = c2;
            final int fullChar = (low & 0x03FF) + ((high & 0x03FF) << 10) + 65536;
            bytes[position++] = (byte) (((fullChar & 0x1C0000) >> 18) | 0xF0);
            bytes[position++] = (byte) (((fullChar & 0x03F000) >> 12) | 0x80);
            bytes[position++] = (byte) (((fullChar & 0x000FC0) >> 6) | 0x80);
            bytes[position++] = (byte) ((fullChar & 0x00003F) | 0x80);
          }
          else {
            if ((position + 3) <= maxIndex) {
              bytes[position++] = (byte) (((c & 0xF000) >> 12) | 0xE0);
              bytes[position++] = (byte) (((c & 0x0FC0) >> 6) | 0x80);
              bytes[position++] = (byte) ((c & 0x003F) | 0x80);
            }
            else
              return -1;
          }
        }
      }
      else if (position < maxIndex)
        bytes[position++] = (byte) (c & 0xFF);
      else
        return -1;
    }

    return position - offset;
  }

  static public String decode(final byte[] bytes) {
    return decode(bytes, 0, bytes.length);
  }

  /**
   * Returns null for null bytes or any malformed sequence. length starts as the byte count and
   * drops to the char count: by 1 for each 2-byte sequence and by 2 for each 3- or 4-byte one,
   * since 4 bytes make a surrogate pair.
   */
  static public String decode(final byte[] bytes, int offset, int length) {
    if (bytes == null)
      return null;

    int currentByte;
    int index = offset;
    final int end = offset + length;
    // Validate the input and count the resulting chars
    while (index < end) {
      currentByte = bytes[index];
      if ((currentByte & 0x80) > 0) {
        if ((currentByte & 0xE0) < 0xE0) {
          // Lead bytes below 0xC2 cover stray continuation bytes 0x80–0xBF and the overlong 0xC0
          // and 0xC1, and all of them are rejected.
          if ((currentByte & 0xFF) < 0xC2 || ++index == end || (bytes[index] & 0xC0) != 0x80)
            return null;
          else
            length--;
        }
        else {
          if ((currentByte & 0xF0) >= 0xF0) {
            // Masking with 0xF8 rejects lead bytes F8 and above; index + 3 < end makes sure three
            // continuation bytes exist.
            if ((currentByte & 0xF8) == 0xF0 && (index + 3) < end) {
              if ((bytes[++index] & 0xC0) != 0x80)
                return null;
              if ((bytes[++index] & 0xC0) != 0x80)
                return null;
              if ((bytes[++index] & 0xC0) != 0x80)
                return null;
            }
            else
              return null;
          }
          else if ((index + 2) < end) {
            if ((bytes[++index] & 0xC0) != 0x80)
              return null;
            if ((bytes[++index] & 0xC0) != 0x80)
              return null;
          }
          else
            return null;

          length -= 2;
        }
      }
      index++;
    }

    final char[] utf16 = new char[length];
    index = offset;
    int charsLength = 0;
    while (index < end) {
      currentByte = bytes[index];
      if ((currentByte & 0x80) > 0) {
        if ((currentByte & 0xE0) < 0xE0)
          utf16[charsLength++] = (char) ((currentByte & 0x1F) << 6 | (bytes[++index] & 0x3F));
        else if ((currentByte & 0xF0) >= 0xF0) {
          final int utf32;

          utf32 =
            ((currentByte & 0x7) << 18) |
              ((bytes[++index] & 0x3F) << 12) |
              ((bytes[++index] & 0x3F) << 6) |
              (bytes[++index] & 0x3F);

          // This range check is not done in the first pass: a 4-byte form must decode to
          // 0x10000..0x10FFFF.
          if (utf32 < 65536 || utf32 > 1114111)
            return null;
          else {
            final int surrogateBits = utf32 - 65536;
            // 0x1F600 - 65536 = 0xF600 splits into D800 | 0x3D = D83D and DC00 | 0x200 = DE00.
            utf16[charsLength++] = (char) ((surrogateBits >> 10) | 0xD800);
            utf16[charsLength++] = (char) ((0x03FF & surrogateBits) | 0xDC00);
          }
        }
        else {
          final int codePoint;

          codePoint =
            ((currentByte & 0xF) << 12) |
              ((bytes[++index] & 0x3F) << 6) |
              (bytes[++index] & 0x3F);

          // Rejects overlong 3-byte forms below 2048 and encoded surrogates D800–DFFF.
          if ((codePoint < 2048) || (codePoint & 0xF800) == 0xD800)
            return null;
          else
            utf16[charsLength++] = (char) codePoint;
        }
      }
      else
        utf16[charsLength++] = (char) currentByte;

      index++;
    }

    return new String(utf16);
  }
}
