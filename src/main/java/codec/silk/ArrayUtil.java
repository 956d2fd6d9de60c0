/*
 * Static helpers for the silk codec: allocate rectangular int and short matrices, fill an array
 * prefix or range with one value, and move a run of elements within one array.
 */
package codec.silk;

import java.lang.reflect.Array;
import java.util.Arrays;

class ArrayUtil {
  static int [][] newIntMatrix
    ( int height
    , int width
    ) {
    int[] sizes = { height , width };
    // With two sizes, Array.newInstance builds height rows of width elements each, all zero.
    return (int[][]) Array.newInstance(int.class , sizes);
  }

  static short [][] newShortMatrix
    ( int height
    , int width
    ) {
    int[] sizes = { height , width };
    return (short[][]) Array.newInstance(short.class , sizes);
  }

  static void fillBytes
    ( byte[] array
    , byte value
    , int size
    ) {
    Arrays.fill(array , 0 , size , value);
  }

  static void fillShorts
    ( short[] array
    , short value
    , int size
    ) {
    Arrays.fill(array , 0 , size , value);
  }

  static void fillInts
    ( int[] array
    , int value
    , int size
    ) {
    Arrays.fill(array , 0 , size , value);
  }

  static void fillShortRange
    ( short[] array
    , short value
    , int offset
    , int size
    ) {
    // The end index is exclusive, so offset 16 and size 16 fill slots 16 through 31.
    Arrays.fill(array , offset , offset + size , value);
  }

  static void fillIntRange
    ( int[] array
    , int value
    , int offset
    , int size
    ) {
    Arrays.fill(array , offset , offset + size , value);
  }

  static void copyShorts
    ( short[] array
    , int offset
    , int destination
    , int count
    ) {
    // Source and destination are the same array; System.arraycopy copies as if through a temporary
    // buffer, so overlapping ranges still come out right.
    System.arraycopy(array , offset , array , destination , count);
  }

  static void copyInts
    ( int[] array
    , int offset
    , int destination
    , int count
    ) {
    System.arraycopy(array , offset , array , destination , count);
  }
};
