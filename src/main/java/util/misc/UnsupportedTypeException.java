package util.misc;

/**
 * Thrown when a value of a type that cannot be handled is met.
 */
public class UnsupportedTypeException extends RuntimeException {

    public UnsupportedTypeException() {
    }
}
