/*
 * Keyed serializer that writes an enum value as its ordinal and reads it back through a constants
 * array, cached once from the enum class given at construction.
 */
package app.bundle;

import android.os.Bundle;

public final class EnumSerializer extends KeyedSerializer<Enum> {

    /**
     * Stored ordinals index this array, so reordering the enum's declarations changes what bundles
     * that are already written read back as.
     */
    private final Enum[] constants;

    public EnumSerializer(final String key, final Class type) {
        super(key);

        // noinspection unchecked
        constants = (Enum[]) type.getEnumConstants();
    }

    @Override
    public void write(final Enum value, final Bundle bundle) {
        if (value != null) {
            bundle.putInt(key, value.ordinal());
        }
    }

    @Override
    public Enum read(final Bundle bundle) {
        if (!bundle.containsKey(key)) {
            return null;
        }

        final int ordinal = bundle.getInt(key, -1);

        // Negative or too-large ordinals read as null. The -1 default also makes a key that is
        // present without an int value read as null.
        return ordinal < 0
                || ordinal >= constants.length ? null : constants[ordinal];
    }
}
