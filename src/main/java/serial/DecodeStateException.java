package serial;

/**
 * Thrown when a decoder is read before its value is complete, fed after it, or given bytes that
 * cannot be a value.
 */
public class DecodeStateException extends RuntimeException {
}
