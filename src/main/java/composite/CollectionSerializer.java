/*
 * Decodes incrementally across feed calls: first the element count through IntFactory, then each
 * element through the one element decoder, which is reset and reused after every item.
 */
package composite;

import codec.Decoder;
import primitives.IntFactory;
import serial.DecodeStateException;
import util.misc.Factory;

import java.util.Collection;

/**
 * Decodes a {@link ListEncoder} collection: the count, then that many elements, added to a new
 * collection from the factory.
 */
public class CollectionSerializer implements Decoder {

    private final Factory list;
    private final Decoder element;
    private final IntFactory count = new IntFactory();
    private Collection items;
    private int remaining;

    public CollectionSerializer(Factory list, Decoder element) {
        this.list = list;
        this.element = element;
    }

    @Override
    public void reset() {
        // remaining is left alone; it is set again once the next count is read.
        count.reset();
        items = null;
    }

    /**
     * Returns bytes consumed, or -1 when the count or an element needs more input; feeding after
     * the collection is complete throws.
     */
    @Override
    public int feed(byte[] src, int off, int len) {
        if (items != null && remaining == 0)
            throw new DecodeStateException();
        int start = off;
        if (items == null) {
            int n = count.feed(src, off, len);
            if (n < 0)
                return -1;
            off += n;
            len -= n;
            // A negative count throws; 0 makes an empty collection and feed returns at once.
            remaining = count.create();
            if (remaining < 0)
                throw new DecodeStateException();
            items = (Collection) list.create();
            element.reset();
        }
        while (remaining > 0) {
            int n = element.feed(src, off, len);
            if (n < 0)
                return -1;
            off += n;
            len -= n;
            // The element's result is taken before reset so the shared decoder can start the next
            // one.
            items.add(element.result());
            element.reset();
            remaining--;
        }
        return off - start;
    }

    @Override
    public Object result() {
        if (items == null || remaining != 0)
            throw new DecodeStateException();
        return items;
    }
}
