/*
 * Static helpers that store an enum constant as its ordinal int under a key, then map that int
 * back to a constant of a given enum class.
 */
package app.bundle;

import android.os.Bundle;

public class EnumBundles {

    public static void putEnum(final String key, final Enum value, final Bundle bundle) {
        if (value != null) {
            bundle.putInt(key, value.ordinal());
        }
    }

    public static Enum getEnum(final String key, final Class type, final Bundle bundle) {
        if (!bundle.containsKey(key)) {
            return null;
        }

        final int ordinal = bundle.getInt(key, -1);

        // An ordinal outside 0..length-1 yields null. With two constants, a stored 2 reads as
        // null.
        return ordinal < 0
                || ordinal >= ((Enum[]) type.getEnumConstants()).length ? null : ((Enum[]) type.getEnumConstants())[ordinal];
    }
}
