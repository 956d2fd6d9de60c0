/*
 * Keeps key/value pairs in a LinkedHashMap and writes them as alternating key and value records
 * through keyType and valueType, in the order the keys were first put.
 */
package collect;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Insertion-ordered map whose entries are written as key/value records by the two entry types.
 */
public class OrderedStore {

    public final EntryType keyType;
    public final EntryType valueType;

    private final Map<Object, Object> entries = new LinkedHashMap<>();

    public OrderedStore(EntryType keyType, EntryType valueType) {
        this.keyType = keyType;
        this.valueType = valueType;
    }

    /**
     * Putting an existing key replaces its value but keeps its first position.
     */
    public void put(Object key, Object value) {
        entries.put(key, value);
    }

    /**
     * Returns null both for a missing key and for a key stored with null.
     */
    public Object get(Object key) {
        return entries.get(key);
    }

    public void clear() {
        entries.clear();
    }

    /**
     * Writes every entry, in order, as a key record followed by a value record.
     */
    public void write(OutputStream dest) throws IOException {
        for (Map.Entry<Object, Object> e : entries.entrySet()) {
            keyType.write(e.getKey(), dest);
            valueType.write(e.getValue(), dest);
        }
    }
}
