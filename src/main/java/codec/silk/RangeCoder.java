/*
 * Range decoder and encoder over one byte buffer: symbols travel from the front, while raw bits
 * are read from or written to the back. Decoding starts with init; each decode call narrows range
 * and code, then normalize pulls in bytes until range exceeds minRange. Encoding narrows range in
 * the same way, flush emits bytes through shiftLow, and encodeBits packs raw bits into low.
 * position and count track bytes used at each end, and writes fail once they meet, which sets
 * error.
 */
package codec.silk;

class RangeCoder {
  /**
   * Indexed in getBitLength by the leading bits of range to add a fractional eighth of a bit.
   */
  private static final int[] thresholds =
    { 0x8b95 , 0x9837 , 0xa5ff , 0xb504
    , 0xc567 , 0xd745 , 0xeac1 , 0xffff
    };

  private final int bitsPerWord = 32;
  private final int wordBits = Integer.SIZE;

  private final int shiftBits  = Byte.SIZE;
  private final int byteBits   = Byte.SIZE;
  private final long byteMask  = 0xff;

  private final int probBits   = 23;
  private final int probShift  = 7;

  private final long maxRange  = 2147483648L;
  private final long minRange  = 8388608L;

  /**
   * low and cacheSize hold raw bits not yet consumed or written and how many there are; position
   * counts front bytes, count counts back bytes, and bitCount totals bits used.
   */
  long low;
  long range;
  long scale;
  long code;
  int position;
  int limit;
  int bitCount;
  int cacheSize;
  int cache;
  /**
   * Sticky failure flag: write failures are ORed in and never cleared except by init or reset.
   */
  int error;
  int count;

  private int bufferOffset;
  private byte[] buffer;

  RangeCoder
    () {
    this.reset();
  }

  void reset
    () {
    this.buffer  = null;
    this.bufferOffset = 0;
    this.limit  = 0;
    this.count  = 0;
    this.low  = 0;
    this.cacheSize = 0;
    this.position  = 0;
    this.range  = 0;
    this.code  = 0;
    this.scale  = 0;
    this.cache  = 0;
    this.error  = 0;
  }

  int readByte
    () {
    // Past limit this returns zero instead of throwing, so a truncated stream decodes as if padded
    // with zero bytes.
    return this.position < this.limit ? MathUtils.unsignedByte(this.buffer[this.bufferOffset + this.position++]) : 0;
  }

  int readByteReverse
    () {
    // The pre-increment makes the first call read buffer[limit - 1] and each later call read one
    // byte further toward the front.
    return this.count < this.limit ? MathUtils.unsignedByte(this.buffer[this.bufferOffset + this.limit - ++this.count]) : 0;
  }

  int writeByte
    ( long n
    ) {
    // Front and back writes share one buffer, so the check on position plus count keeps them from
    // overlapping; callers OR the -1 into error.
    if (this.position + this.count >= this.limit) {
      return -1;
    }

    this.buffer[this.bufferOffset + this.position++] = (byte) (byteMask & n);
    return 0;
  }

  int writeByteReverse
    ( long n
    ) {
    if (this.position + this.count >= this.limit) {
      return -1;
    }

    this.buffer[this.bufferOffset + this.limit - ++this.count] = (byte) (byteMask & n);
    return 0;
  }

  void normalize
    () {
    int c;

    // Each pass shifts range left one byte and merges a new byte into code, so on return range is
    // above 2^23.
    while (this.range <= this.minRange) {
      c     = this.cache;
      this.bitCount += this.byteBits;

      this.range  = MathUtils.toUnsigned(this.range << this.shiftBits);
      this.cache  = this.readByte();

      // The merged byte is the last bit of the previous cache over the top seven bits of the new
      // one, inverted; the mask keeps code below 2^31.
      this.code  = MathUtils.toUnsigned((~((c << this.shiftBits | this.cache) >> 1) & byteMask) + (this.code << this.shiftBits) & 0x7fffffffL);
    }
  }

  void init
    ( byte[] buffer
    , int bufferOffset
    , int byteCount
    ) {
    this.buffer  = buffer;
    this.bufferOffset = bufferOffset;
    this.limit  = byteCount;
    this.count  = 0;
    this.low  = 0;
    this.cacheSize = 0;
    this.bitCount  = 9;
    this.position  = 0;
    // Range starts at 128 and code at 127 minus the top seven bits of the first byte, which
    // inverts those bits; normalize then grows both to full width.
    this.range  = 128;
    this.cache  = this.readByte();
    this.code  = MathUtils.toUnsigned(RangeCoder.this.range - 1 - (this.cache >> 1));
    this.error  = 0;

    this.normalize();
  }

  long getThreshold
    ( long n
    ) {
    // Sets scale to range / n and returns the symbol counted from the top: n minus min(code /
    // scale + 1, n). For n 10, range 1000 and code 250, scale is 100 and the result is 10 - 3 = 7.
    // updateRange relies on this scale, so it must follow this call.
    this.scale  = MathUtils.toUnsigned(this.range / MathUtils.toUnsigned(n));
    return MathUtils.toUnsigned(MathUtils.toUnsigned(n) - MathUtils.min(MathUtils.toUnsigned(MathUtils.toUnsigned(this.code / this.scale) + 1) , MathUtils.toUnsigned(n)));
  }

  long decodeScaledRange
    ( int n
    ) {
    // Power-of-two form of getThreshold: the shift replaces the division.
    this.scale  = this.range >> n;
    return MathUtils.toUnsigned(MathUtils.toUnsigned(1L << n) - MathUtils.min(MathUtils.toUnsigned(MathUtils.toUnsigned(this.code / this.scale) + 1) , 1L << n));
  }

  void updateRange
    ( long lo
    , long hi
    , long n
    ) {
    lo   = MathUtils.toUnsigned(lo);
    hi   = MathUtils.toUnsigned(hi);
    n  = MathUtils.toUnsigned(n);

    // The interval is measured from the top, so code drops by (n - hi) * scale. When lo is zero,
    // range takes everything left below, so rounding slack goes to the lowest symbol.
    long code  = MathUtils.toUnsigned((n - hi) * this.scale),
         range = lo > 0 ? MathUtils.toUnsigned((hi - lo) * this.scale) : this.range - code;

    this.code  -= code;
    this.range  = range;

    this.normalize();
  }

  int decodeBit
    ( long bits
    ) {
    long range = this.range,
         code  = this.code;

    // Bit 1 owns the slice range >> bits, a 1-in-2^bits share; for bit 0 that slice is taken out
    // of both code and range.
    int bit  = code < range >> (int) bits ? 1 : 0;

    this.code  = bit == 0 ? MathUtils.toUnsigned(this.code - (range >> (int) bits)) : this.code;
    this.range  = bit == 0 ? range - (range >> (int) bits) : range >> (int) bits;

    this.normalize();

    return bit;
  }

  int decodeTree
    ( short[] weights
    , int bits
    ) {
    int i;
    long code  = this.code;
    long range = this.range;
    long n  = range >> bits;

    // weights is a descending table scaled by range >> bits; the walk stops at the first entry
    // whose scaled weight is at most code. For range 2560, bits 8 and weights {200, 100, 0}, n is
    // 10: code 1500 passes 2000 and stops at 1000, returning 1 with code 500 and range 1000. Some
    // entry must stop the walk before the end of the array.
    for (i = -1; code < MathUtils.toUnsigned(weights[++i] * n);) {
      range = MathUtils.toUnsigned(weights[i] * n);
    }

    this.code  = MathUtils.toUnsigned(code - MathUtils.toUnsigned(weights[i] * n));
    this.range  = MathUtils.toUnsigned(range - MathUtils.toUnsigned(weights[i] * n));

    this.normalize();

    return i;
  }

  int decodeTreeFrom
    ( short[] weights
    , int offset
    , int bits
    ) {
    int i;
    long code  = this.code;
    long range = this.range;
    long n  = range >> bits;

    // Same walk, but it begins at entry offset and returns the index relative to offset.
    for (i = offset - 1; code < MathUtils.toUnsigned(weights[++i] * n);) {
      range = MathUtils.toUnsigned(weights[i] * n);
    }

    this.code  = MathUtils.toUnsigned(code - MathUtils.toUnsigned(weights[i] * n));
    this.range  = MathUtils.toUnsigned(range - MathUtils.toUnsigned(weights[i] * n));

    this.normalize();

    return i - offset;
  }

  long decodeRangeValue
    ( long maxValue
    ) {
    long value = MathUtils.toUnsigned(maxValue);
    long hi,
         lo,
         n;

    MathUtils.check(value > 1);
    value -= 1;

    // Totals up to 256 are coded as one uniform symbol. Larger ones code the top 8 bits of value -
    // 1 as a symbol and the rest as raw bits from the back. For maxValue 1000, 999 has bit length
    // 10, so offset is 2, hi is 250 symbols and 2 raw bits follow.
    int offset = MathUtils.bitLength(value);

    if (offset > this.byteBits) {
      offset  -= this.byteBits;
      hi  = MathUtils.toUnsigned((value >> offset) + 1);
      lo  = MathUtils.toUnsigned(this.getThreshold(hi));

      this.updateRange(lo , lo + 1 , hi);

      n  = MathUtils.toUnsigned(this.decodeBits(offset) | (lo << offset));
      // The raw tail can exceed maxValue - 1; the result is clamped and error is set.
      if (n > value) {
        this.error  = 1;
        n  = value;
      }
    } else {
      lo  = MathUtils.toUnsigned(this.getThreshold(value + 1));
      hi  = lo + 1;

      this.updateRange(lo , hi , value + 1);
      n  = lo;
    }

    return n;
  }

  int decodeBits
    ( int offset
    ) {
    long bits  = this.low;
    int cacheSize = this.cacheSize;

    // When fewer than offset bits are cached, bytes are pulled from the back until more than 24
    // bits are held. The low offset bits are returned and then shifted out of low.
    if (cacheSize < offset) {
      do {
        bits = MathUtils.toUnsigned(bits | (this.readByteReverse() << cacheSize));
        cacheSize += RangeCoder.this.byteBits;
      } while (cacheSize <= RangeCoder.this.byteBits * 3);
    }
    int n = (int) (((1 << offset) - 1 & bits) & (1L << RangeCoder.this.wordBits) - 1);

    cacheSize -= offset;

    this.low  = MathUtils.toUnsigned(bits >> offset);
    this.cacheSize = cacheSize;
    this.bitCount  += offset;

    return n;
  }

  void shiftLow
    ( int n
    ) {
    // Handles carries: a 255 byte is held back by counting it in scale. Otherwise the cached byte
    // plus carry is written, then each held byte as (255 + carry) & 0xff, which is 255 with no
    // carry and 0 with one.
    if (n != 255L) {
      int offset = n >> RangeCoder.this.byteBits;

      if (this.cache >= 0) {
        this.error |= this.writeByte(MathUtils.toUnsigned(this.cache + offset));
      }

      if (this.scale > 0) {
        long carry = (offset + 255L) & byteMask;

        do {
          this.error |= this.writeByte(carry);
        } while (--this.scale > 0);

      }

      this.cache  = (int) (n & byteMask);
    } else {
      ++this.scale;
    }
  }

  void flush
    () {
    while (this.range <= this.minRange) {
      // While range is at most 2^23, the byte above bit 23 of code, carry included, is emitted;
      // code and range then shift up a byte, with code kept below 2^31.
      this.shiftLow((int) (this.code >> 23));

      this.code    = MathUtils.toUnsigned(this.code << RangeCoder.this.byteBits & ((1 << RangeCoder.this.wordBits - 1) - 1));
      this.range  = MathUtils.toUnsigned(this.range << RangeCoder.this.byteBits);
      this.bitCount  += RangeCoder.this.byteBits;
    }
  }

  void encodeInterval
    ( long lo
    , long hi
    , long total
    ) {
    lo  = MathUtils.toUnsigned(lo);
    hi   = MathUtils.toUnsigned(hi);
    total   = MathUtils.toUnsigned(total);

    // Mirror of updateRange: range / total gives the unit, symbols are placed from the top, and lo
    // zero keeps the rounding remainder.
    long value = MathUtils.toUnsigned(this.range / total);

    if (lo > 0) {
      this.code  += MathUtils.toUnsigned(this.range - (total - lo) * value);
      this.range  = MathUtils.toUnsigned((hi - lo) * value);
    } else {
      this.range  = MathUtils.toUnsigned(this.range - (total - hi) * value);
    }

    this.flush();
  }

  void encodeBit
    ( int bit
    , int bits
    ) {
    long range = this.range;
    long code  = this.code;

    // Mirror of decodeBit: bit 1 keeps the slice range >> bits, and code moves past the rest.
    this.code  = bit != 0 ? MathUtils.toUnsigned(code + (range - (range >> bits))) : code;
    this.range  = bit != 0 ? range >> bits : range - (range >> bits);

    this.flush();
  }

  void encodeValue
    ( long value
    , long total
    ) {
    long num = MathUtils.toUnsigned(value);
    long n  = MathUtils.toUnsigned(total);

    MathUtils.check(n > 1);
    n -= 1;

    int offset = MathUtils.bitLength(n);
    long overflow;

    // Mirror of decodeRangeValue: the top 8 bits are coded as a symbol, and the low offset bits go
    // out through encodeBits.
    if (offset > this.byteBits) {
      offset  -= this.byteBits;
      overflow  = MathUtils.toUnsigned((n >> offset) + 1);
      value  = MathUtils.toUnsigned(num >> offset);

      this.encodeInterval(value , value + 1 , overflow);
      this.encodeBits(MathUtils.toUnsigned((1 << offset) - 1) & num , offset);
    } else {
      this.encodeInterval(num , num + 1 , n + 1);
    }
  }

  void encodeBits
    ( long value
    , int bits
    ) {
    value  = MathUtils.toUnsigned(value);
    long code  = this.low;
    int cacheSize = this.cacheSize;

    MathUtils.check(bits > 0);

    // If the new bits would overflow 32, whole bytes are written to the back until fewer than 8
    // remain; the new bits are then stacked above those left.
    if (cacheSize + bits > RangeCoder.this.wordBits) {
      do {
        this.error  |= this.writeByteReverse(code & RangeCoder.this.byteMask);
        code  >>= RangeCoder.this.byteBits;
        cacheSize -= RangeCoder.this.byteBits;
      } while (cacheSize >= RangeCoder.this.byteBits);

    }

    this.low  = code | MathUtils.toUnsigned(value << cacheSize);
    this.cacheSize = cacheSize + bits;
    this.bitCount  += bits;
  }

  int getError
    () {
    return this.error;
  }

  int getPosition
    () {
    // Bits used so far, minus the bits range still holds.
    return this.bitCount - MathUtils.bitLength(this.range);
  }

  int getBitLength
    () {
    // Same measure in eighths of a bit: the top 16 bits of range pick offset 0..7 via (n >> 12) -
    // 8, and a threshold comparison adds one more eighth.
    int position = this.bitCount << 3;
    int bits = MathUtils.bitLength(this.range);

    int n  = (int) (this.range >> bits - 16);
    long offset = MathUtils.toUnsigned((n >> 12) - 8);
    int m  = (int) ((bits << 3) + MathUtils.toUnsigned(offset + (n > thresholds[(int) offset] ? 1 : 0)));
    return position - m;
  }
};
