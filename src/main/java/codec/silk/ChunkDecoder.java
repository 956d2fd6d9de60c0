/*
 * Decodes one chunk of pulse values from a range-coded stream. A level symbol picks the
 * pulse-count table, and each 16-sample group gets a count. Pulses are then read per group, extra
 * low bits are added for escaped groups, and signs are decoded last using the codes.
 */
package codec.silk;

class ChunkDecoder {
  static void decodeChunk
    ( RangeCoder stream
    , short[] chunk
    , int signalType
    , int offsetType
    , int length
    ) {
    int[] codes = new int[20];
    int[] deltas = new int[20];

    int base = stream.decodeTree(CodebookTables.levelTables[signalType >> 1] , 8);

    MathUtils.check(true);

    // Length is split into groups of 16; a partial last group is accepted only for length 120,
    // where 120 >> 4 = 7 groups cover 112 samples, so an eighth is added.
    int groupCount = MathUtils.shiftRight(length , 4);
    if (groupCount * 16 < length) {
      MathUtils.check(length == 120);

      groupCount++;
    }

    for (int i = 0; i < groupCount; i++) {
      deltas[i] = 0;

      codes[i] = stream.decodeTree(CodebookTables.pulseCountTables[base] , 8);
      // Code 17 is an escape. Each escape adds one extra low bit to every sample of the group and
      // rereads the count from table 9, starting at entry 1 once ten escapes are reached.
      while (codes[i] == 17) {
        deltas[i]++;

        codes[i] = stream.decodeTreeFrom(CodebookTables.pulseCountTables[9] ,
                                         deltas[i] == 10  ? 1 : 0 , 8);
      }
    }

    for (int i = 0; i < groupCount; i++) {
      if (codes[i] > 0) {
        PulseDecoder.decodePulses(chunk , MathUtils.multiply16(i , 16) , stream , codes[i]);
      } else {
        ArrayUtil.fillShortRange(chunk , (short) 0 , MathUtils.multiply16(i , 16) , 16);
      }
    }

    for (int i = 0; i < groupCount; i++) {
      if (deltas[i] <= 0) {
        continue;
      }

      int step = deltas[i];
      int blockStart = MathUtils.multiply16(i , 16);

      for (int j = 0; j < 16; j++) {
        int temp = chunk[blockStart + j];

        // Each pass shifts the value left one bit and appends one decoded bit, so with step 2 a
        // value of 3 becomes 12 plus two new bits.
        for (int k = 0; k < step; k++) {
          int shift = MathUtils.shiftLeft(temp , 1);
          int raw = stream.decodeTree(CodebookTables.lsbTable , 8);
          temp = shift + raw;
        }

        chunk[blockStart + j] = (short) temp;
      }

      // The escape count is stored above bit 5 of the code, so decodeSigns receives both the pulse
      // count and the step in one int.
      codes[i] |= step << 5;
    }

    SignDecoder.decodeSigns(stream , chunk , length , signalType , offsetType , codes);
  }
};
