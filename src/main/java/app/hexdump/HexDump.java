/*
 * Prints a byte range to standard output as hex dump lines of up to 16 bytes, each starting with
 * the header and showing two-digit hex values, an extra gap after the eighth, then the same bytes
 * as ASCII with non-printable ones as dots. The shorter overloads pass the whole array, or mask
 * -1, on to the five-argument method, which does all the formatting.
 */
package app.hexdump;

import java.util.IdentityHashMap;
import java.util.Map;

public class HexDump {

  public static void dump(final byte[] array) {
    if (array == null)
      System.out.println("null");
    else
      dump(array, 0, array.length, -1, "");
  }

  public static void dump(final byte[] array, final String header) {
    if (array == null)
      System.out.println(header + "null");
    else
      dump(array, 0, array.length, -1, header);
  }

  public static void dump(final byte[] array, final int offset, final int length, final String header) {
    dump(array, offset, length, -1, header);
  }

  // Each index is ANDed with mask before reading; -1 leaves it unchanged
  public static void dump(final byte[] array, final int offset, final int length, final int mask, final String header) {
    if (array != null) {
      String output = "";
      String text = "";
      int currentValue;
      int position = 0;
      for (int i = offset; i < offset + length; i++) {
        // With mask 0x0F and offset 14, indexes 14, 15, 16, 17 read array[14], [15], [0], [1], so
        // a range can wrap around a power-of-two buffer.
        currentValue = array[i & mask] & 0xff;
        output += HEX_DIGITS[currentValue >> 4] + "" + HEX_DIGITS[currentValue & 0xf] + " ";
        text += currentValue < 32 || currentValue >= 127 ? '.' : (char) currentValue;

        if (++position == 8) {
          output += ' ';
          text += ' ';
        }
        else if (position == 16) {
          System.out.println(header + output + "   " + text);
          output = "";
          text = "";
          position = 0;
        }
      }
      // Pads a short last line so its text column lines up; for 3 bytes, 13 three-space slots plus
      // the middle gap are added.
      if (position != 0) {
        while (position < 16) {
          output += "   ";
          position++;
          if (position == 8) output += ' ';
        }
        System.out.println(header + output + "   " + text);
      }
    }
    else
      System.out.println(header + "null");
  }


  private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

  private final static Map identityCache = new IdentityHashMap();

}
