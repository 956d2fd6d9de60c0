/*
 * Wraps a long with value-based equals and hashCode, so two instances holding the same number act
 * as the same map or set key.
 */
package id;

/**
 * Non-negative client ID, compared by value.
 */
public final class ClientId {

    private final long value;

    public ClientId(long value) {
        this.value = value;
    }

    public long longValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClientId && ((ClientId) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }
}
