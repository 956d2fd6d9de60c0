/*
 * value is a public mutable field with no synchronization; the no-argument constructor leaves it
 * null.
 */
package holder;

/**
 * A mutable holder for one value, shared between a caller and a callback.
 */
public class Cell<T> {

    public T value;

    public Cell() {
    }

    public Cell(T value) {
        this.value = value;
    }
}
