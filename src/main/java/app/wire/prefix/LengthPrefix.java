/*
 * Reads back the length decoded by IntegerValue, either as a null check or as an int taken from
 * getIntValue.
 */
package app.wire.prefix;

import app.wire.values.IntegerValue;

/**
 * The length that heads a byte array or string on the wire, in IntegerValue's format; a null
 * length stands for a null value.
 */
public class LengthPrefix extends IntegerValue {

    public boolean isNull() {
        return getValue() == null;
    }

    public int intValue() {
        return getIntValue();
    }
}
