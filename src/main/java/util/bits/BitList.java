package util.bits;

/**
 * A bit string held as 32-bit words, least significant first: words[0] holds the last four bytes.
 */
public class BitList
{
    public final int bitCount;
    public final int[] words;

    /**
     * The bytes as one big-endian number of data.length * 8 bits, leading zero bytes kept.
     */
    public BitList(byte[] data)
    {
        bitCount = data.length * 8;
        words = new int[(data.length + 3) / 4];
        for (int i = 0; i < data.length; i++) {
            int fromEnd = data.length - 1 - i;
            words[fromEnd / 4] |= (data[i] & 0xFF) << (8 * (fromEnd % 4));
        }
    }
}
