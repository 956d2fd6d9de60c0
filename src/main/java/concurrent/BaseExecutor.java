/*
 * Holds two construction-time settings for executor subclasses: an initial capacity, and whether
 * that capacity is fixed like an array's rather than growable.
 */
package concurrent;

import java.util.concurrent.Executor;

/**
 * Base of the executors: keeps the initial capacity a subclass was created with and whether that
 * capacity is an array's (fixed) rather than a growable queue's.
 */
public abstract class BaseExecutor implements Executor {

    protected final int initialCapacity;
    protected final boolean arrayCapacity;

    protected BaseExecutor(int initialCapacity, boolean arrayCapacity) {
        this.initialCapacity = initialCapacity;
        this.arrayCapacity = arrayCapacity;
    }
}
