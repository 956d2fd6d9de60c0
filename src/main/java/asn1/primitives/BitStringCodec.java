/*
 * Turns a BitList into bit-string content: one byte giving the number of unused trailing bits,
 * then the bits, most significant first. The BitList keeps its bits in 32-bit words. When bitCount
 * is not a multiple of 32, the highest-index word holds the top bitCount & 31 bits in its low end.
 * encode picks one of three paths depending on how bitCount aligns to 32 and to 8, and sizeOf
 * predicts the same byte count.
 */
package asn1.primitives;

import codec.Codec;
import util.bits.BitList;
import types.TagClass;

public class BitStringCodec extends AbstractCodec
{
  public final static Codec INSTANCE = new NamedBitListInstance();

  @Override
  protected int sizeOf(final Object obj) {
    return sizeOf((BitList) obj);
  }

  @Override
  protected int encode(final Object obj, final byte[] output, final int offset) {
    return encode((BitList) obj, output, offset);
  }

  public BitStringCodec(final TagClass tagClass, final int tagNumber, final boolean explicit)
  {
    super(3, false, tagClass, tagNumber, explicit);
  }

  /**
   * Because + binds tighter than >>>, this is ceil(bitCount / 8) + 1; for 12 bits, (12 + 7) >>> 3
   * = 2, plus 1 gives 3.
   */
  protected int sizeOf(final BitList input)
  {
    // one leading byte for the count of unused bits
    return (input.bitCount + 7 >>> 3) + 1;
  }

  protected int encode(final BitList bits, final byte[] output, final int offset)
  {
    int index = offset;
    int k;
    int i;
    int chunk;
    int maxIndex;
    int lastIndex;
    int usedBits;
    int freeBits;
    // bitCount is a multiple of 32, including 0: the unused-bits byte is 0 and every word is
    // written whole, highest index first, four bytes big-endian. Zero bits yields just the single
    // 0 byte.
    if ((bits.bitCount & 0x1F) == 0) {
      output[(index++)] = 0;
      i = (bits.bitCount >>> 5) - 1;
      while (i >= 0) {
        chunk = bits.words[i];
        output[(index++)] = ((byte)(chunk >>> 24));
        output[(index++)] = ((byte)(chunk >>> 16));
        output[(index++)] = ((byte)(chunk >>> 8));
        output[(index++)] = ((byte)chunk);
        i--;
      }

      k = index - offset;
    }
    else if ((bits.bitCount & 0x7) == 0) {
      // Byte-aligned but not word-aligned, e.g. 40 bits: there are no unused bits, and the top
      // word maxIndex = (40 + 31 >>> 5) - 1 = 1 holds 40 & 31 = 8 valid bits. Only its lowest byte
      // is written before the full word 0, six bytes in total, matching sizeOf.
      output[(index++)] = 0;
      maxIndex = (bits.bitCount + 31 >>> 5) - 1;
      chunk = bits.words[maxIndex];
      // Only 8, 16 or 24 can reach here, because bitCount is a multiple of 8 but not of 32.
      switch (bits.bitCount & 0x1F)
      {
        case 24:
          output[(index++)] = ((byte)(chunk >>> 16));
          output[(index++)] = ((byte)(chunk >>> 8));
          output[(index++)] = ((byte)chunk);
          break;
        case 16:
          output[(index++)] = ((byte)(chunk >>> 8));
          output[(index++)] = ((byte)chunk);
          break;
        case 8:
          output[(index++)] = ((byte)chunk);
      }

      i = maxIndex - 1;
      while (i >= 0) {
        chunk = bits.words[i];
        output[(index++)] = ((byte)(chunk >>> 24));
        output[(index++)] = ((byte)(chunk >>> 16));
        output[(index++)] = ((byte)(chunk >>> 8));
        output[(index++)] = ((byte)chunk);
        i--;
      }

      k = index - offset;
    }
    else {
      // bit count not byte-aligned: shift words so the partial top word ends up left-aligned
      usedBits = bits.bitCount & 0x1F;
      // freeBits is the unused space at the top of the last word, and freeBits & 7 is the number
      // of unused bits in the final byte. For 12 bits: usedBits is 12, freeBits is 20, and the
      // leading byte is 4.
      freeBits = 32 - usedBits;
      output[(index++)] = ((byte)(freeBits & 0x7));
      lastIndex = (bits.bitCount + 31 >>> 5) - 1;
      // From here maxIndex holds a word value, not an index: the higher word carried into each
      // step.
      maxIndex = bits.words[lastIndex];
      for (i = lastIndex - 1; i >= 0; i--) {
        chunk = bits.words[i];
        // Joins the low usedBits of the higher word with the top freeBits of the next lower word,
        // giving one left-aligned 32-bit group.
        int word = maxIndex << freeBits | chunk >>> usedBits;
        output[(index++)] = ((byte)(word >> 24));
        output[(index++)] = ((byte)(word >> 16));
        output[(index++)] = ((byte)(word >> 8));
        output[(index++)] = ((byte)word);
        maxIndex = chunk;
      }
      // The lowest word is left-aligned, and only as many bytes as hold valid bits are written.
      // For 12 bits, freeBits of 20 writes two bytes, which with the leading byte matches sizeOf's
      // 3.
      chunk = maxIndex << freeBits;
      output[(index++)] = ((byte)(chunk >> 24));
      if (freeBits < 24) {
        output[(index++)] = ((byte)(chunk >> 16));
        if (freeBits < 16) {
          output[(index++)] = ((byte)(chunk >> 8));
          if (freeBits < 8) {
            output[(index++)] = ((byte)chunk);
          }
        }
      }
      k = index - offset;
    }
    return k;
  }
}
