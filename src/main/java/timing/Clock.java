package timing;

/**
 * A monotonic clock in milliseconds.
 */
public interface Clock {

    long now();
}
