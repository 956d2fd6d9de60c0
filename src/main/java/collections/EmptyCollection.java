/*
 * Reports no elements and refuses every add, so AbstractCollection's contains, remove and addAll,
 * built on these, find or change nothing.
 */
package collections;

import iterators.EmptyIterator;

import java.util.AbstractCollection;
import java.util.Iterator;

/**
 * A collection that is always empty: adds are dropped.
 */
public class EmptyCollection extends AbstractCollection {

    @Override
    public Iterator iterator() {
        return new EmptyIterator();
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public boolean add(Object o) {
        return false;
    }
}
