package serial;

import codec.Decoder;
import collect.OrderedStore;

/**
 * Decodes key/value records with the store's entry types and puts them into the store.
 */
public class MapStorageInput implements StorageReader {

    private final OrderedStore store;
    private final Decoder key;
    private final Decoder value;
    private boolean inValue;
    private boolean inRecord;

    public MapStorageInput(OrderedStore store) {
        this.store = store;
        key = (Decoder) store.keyType.create();
        value = (Decoder) store.valueType.create();
        key.reset();
    }

    @Override
    public void feed(byte[] src, int off, int len) {
        while (len > 0) {
            inRecord = true;
            Decoder d = inValue ? value : key;
            int n = d.feed(src, off, len);
            if (n < 0)
                return;
            off += n;
            len -= n;
            if (inValue) {
                store.put(key.result(), value.result());
                key.reset();
                inRecord = false;
            }
            else {
                value.reset();
            }
            inValue = !inValue;
        }
    }

    @Override
    public void close() {
        if (inRecord)
            throw new DecodeStateException();
    }
}
