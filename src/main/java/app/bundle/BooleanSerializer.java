/*
 * Stores a nullable Boolean under one fixed Bundle key and reads it back, with null standing for
 * an absent key both ways.
 */
package app.bundle;

import android.os.Bundle;

public final class BooleanSerializer extends KeyedSerializer<Boolean> {

    public BooleanSerializer(final String key) {
        super(key);
    }

    @Override
    public void write(final Boolean value, final Bundle bundle) {
        if (value != null) {
            bundle.putBoolean(key, value);
        }
    }

    @Override
    public Boolean read(final Bundle bundle) {
        // containsKey decides the null case, because getBoolean alone would return false for a
        // missing key.
        return !bundle.containsKey(key) ? null
                : Boolean.valueOf(bundle.getBoolean(key));
    }
}
