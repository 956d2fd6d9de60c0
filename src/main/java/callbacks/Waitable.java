package callbacks;

/**
 * Represents a condition that can be waited upon.
 */
public interface Waitable
{
    /**
     * Returns true if this condition is met.
     *
     * @return True if this condition is met
     */
    boolean isReady();

    /**
     * Signals this condition.
     */
    void signal();
}
