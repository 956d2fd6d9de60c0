/*
 * Rebuilds a HashMap from a nested Bundle stored under one key, using separate readers for each
 * entry's key bundle and value bundle. It is the read side of the layout MapSerializer writes.
 */
package app.bundle;

import android.os.Bundle;

import java.util.HashMap;

@SuppressWarnings("unchecked,rawtypes")
public final class MapDeserializer implements BundleReader<HashMap> {

    private final String key;
    private final BundleReader keyReader;
    private final BundleReader valueReader;

    public MapDeserializer(
            final String key,
            final BundleReader keyReader,
            final BundleReader valueReader) {
        this.key = key;
        this.keyReader = keyReader;
        this.valueReader = valueReader;
    }

    @Override
    public HashMap read(final Bundle bundle) {
        // A missing nested bundle yields null rather than an empty map. An empty nested bundle
        // yields an empty map.
        final Bundle data = bundle.getBundle(key);
        if (data != null) {
            final HashMap map = new HashMap();

            int index = 0;

            // entries are stored as sub-bundles under "k<index>" and "v<index>"
            while (data.containsKey("k" + index)) {
                final Bundle keyData = data.getBundle("k" + index);
                // A k entry holding a null bundle becomes a null map key. A missing v entry
                // becomes a null value: k0 present and v0 absent gives one entry whose value is
                // null.
                final Object keyValue = keyData == null ? null : keyReader.read(keyData);

                final Bundle valueData = data.getBundle("v" + index);
                final Object value = valueData == null ? null : valueReader.read(valueData);

                // If two indices read to equal keys, the entry with the later index overwrites the
                // earlier one.
                map.put(keyValue, value);

                index++;
            }

            return map;
        }

        return null;
    }
}
