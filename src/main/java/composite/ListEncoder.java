/*
 * Writes a collection as a count followed by its elements, each written by the element Encoder
 * given at construction. Both sink kinds use the same layout.
 */
package composite;

import codec.Encoder;
import primitives.IntEncoder;
import sink.ByteSink;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;

/**
 * Collection as its size (an IntEncoder integer) followed by each element in iteration order.
 */
public class ListEncoder implements Encoder {

    private final Encoder element;

    public ListEncoder(Encoder element) {
        this.element = element;
    }

    @Override
    public void encode(Object value, ByteSink dest) {
        Collection c = (Collection) value;
        // An empty collection writes only the count 0; a three-element list writes 3 and then
        // three element encodings in iteration order.
        IntEncoder.INSTANCE.write(c.size(), dest);
        for (Object o : c)
            element.encode(o, dest);
    }

    @Override
    public void write(Object value, OutputStream dest) throws IOException {
        Collection c = (Collection) value;
        IntEncoder.INSTANCE.write(c.size(), dest);
        for (Object o : c)
            element.write(o, dest);
    }
}
