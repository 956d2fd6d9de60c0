package collections;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * An insertion-ordered set of listeners that can be iterated while a listener is added or removed.
 */
public class ListenerSet<T> extends CopyOnWriteArraySet<T> {
}
