/*
 * Stores a nullable String under one fixed Bundle key. A null write leaves the key absent, and an
 * absent key reads as null.
 */
package app.bundle;

import android.os.Bundle;

public final class StringSerializer extends KeyedSerializer<String> {

    public StringSerializer(final String key) {
        super(key);
    }

    @Override
    public void write(final String value, final Bundle bundle) {
        if (value != null) {
            bundle.putString(key, value);
        }
    }

    @Override
    public String read(final Bundle bundle) {
        return !bundle.containsKey(key) ? null
                : bundle.getString(key);
    }
}
