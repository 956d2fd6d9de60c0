/*
 * Walks an object array front to back, one element per next call, and rejects removal.
 */
package arrays;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayIterator implements Iterator {
  private int index = 0;
  private final Object[] array;
  private final int length;

  public ArrayIterator
    ( Object[] array
    ) {
    this.array = array;
    this.length = this.array.length;
  }

  @Override
  public boolean hasNext
    () {
    return this.array != null && this.index < this.length
                              && this.index >= 0;
  }

  @Override
  public Object next
    () {
    if (!this.hasNext()) {
      throw new NoSuchElementException();
    }

    // The post-increment returns the current slot and then advances, so the first call yields
    // element zero and the last yields element length minus one.
    return this.array[this.index++];
  }

  @Override
  public void remove
    () {
    throw new UnsupportedOperationException();
  }
};
