/*
 * Converts byte ranges to lowercase hex text and hex text back to bytes.
 */
package hex;

public class HexCodec {
  public static String toHex(byte[] data, int offset, int length) {
    String hex;
    if (data == null)
      hex = null;
    else if (length == 0)
      hex = "";
    else if (length < 0 || offset < 0 || length > data.length - offset)
      throw new IndexOutOfBoundsException();
    else {
      byte[] a = new byte[length * 2];
      for (int i = 0, j = 0; i < length; i++) {
        // Adding 256 keeps the low eight bits while making the value non-negative; 0x30 maps 0 to
        // '0' and 0x57 maps 10 to 'a', so byte -1 gives "ff".
        int v = data[i + offset] + 256;
        int c = (v >>> 4) & 0xF;
        a[j++] = (byte)(c < 10 ? c + 0x30 : c + 0x57);
        c = v & 0xF;
        a[j++] = (byte)(c < 10 ? c + 0x30 : c + 0x57);
      }
      hex = new String(a);
    }
    return hex;
  }

  public static byte[] fromHex(String hex) {
    char[] a = hex.toCharArray();
    // Upper and lower case digits are accepted; an odd last character is ignored.
    byte[] b = new byte[a.length / 2];
    for (int i = 0, j = 0; i < b.length; i++) {
      char c1 = a[j++], c2 = a[j++];
      int v1, v2;
      if (c1 >= '0' && c1 <= '9')
        v1 = c1 - '0';
      else if (c1 >= 'A' && c1 <= 'F')
        v1 = c1 - 'A' + 10;
      else if (c1 >= 'a' && c1 <= 'f')
        v1 = c1 - 'a' + 10;
      else
        throw new IllegalArgumentException("Invalid input data");
      if (c2 >= '0' && c2 <= '9')
        v2 = c2 - '0';
      else if (c2 >= 'A' && c2 <= 'F')
        v2 = c2 - 'A' + 10;
      else if (c2 >= 'a' && c2 <= 'f')
        v2 = c2 - 'a' + 10;
      else
        throw new IllegalArgumentException("Invalid input data");
      b[i] = (byte)((v1 << 4) + v2);
    }
    return b;
  }

}
