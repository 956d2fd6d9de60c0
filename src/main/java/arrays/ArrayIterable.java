/*
 * Exposes an object array as a raw Iterable, handing out a fresh ArrayIterator per call.
 */
package arrays;

import java.util.Iterator;

public class ArrayIterable implements Iterable {
  private final Object[] items;

  public ArrayIterable
    ( Object[] items
    ) {
    this.items = items;
  }

  @Override
  public Iterator iterator
    () {
    return new ArrayIterator(this.items);
  }
};
