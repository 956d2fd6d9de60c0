/*
 * Flattens a Map into a nested Bundle under one key. Each entry gets an index, and its key and
 * value are written into their own sub-bundles through the supplied writers. MapDeserializer reads
 * the same layout back.
 */
package app.bundle;

import android.os.Bundle;

import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class MapSerializer implements BundleWriter<Map> {

    private final String key;
    private final BundleWriter keyWriter;
    private final BundleWriter valueWriter;

    public MapSerializer(
            final String key,
            final BundleWriter keyWriter,
            final BundleWriter valueWriter) {
        this.key = key;
        this.keyWriter = keyWriter;
        this.valueWriter = valueWriter;
    }

    @Override
    public void write(final Map map, final Bundle bundle) {
        // A null map writes nothing, so the key stays absent and the deserializer returns null.
        if (map != null) {
            final Bundle data = new Bundle();

            // Indices count up from 0 in the map's iteration order with no gaps. The reader relies
            // on this to find where the entries end.
            int index = 0;

            for (final Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                final Object entryKey = entry.getKey();
                final Object entryValue = entry.getValue();

                if (entryKey != null) {
                    final Bundle keyData = new Bundle();
                    keyWriter.write(entryKey, keyData);
                    data.putBundle("k" + index, keyData);
                } else {
                    // A null key is still recorded as a present k entry holding null, so the
                    // reader's loop does not stop at this index.
                    data.putBundle("k" + index, null);
                }

                // A null value gets no v entry at all. The reader then finds no bundle there and
                // restores null.
                if (entryValue != null) {
                    final Bundle valueData = new Bundle();
                    valueWriter.write(entryValue, valueData);
                    data.putBundle("v" + index, valueData);
                }

                index++;
            }

            bundle.putBundle(key, data);
        }
    }
}
