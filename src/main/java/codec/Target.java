package codec;

/**
 * Marker of an audio format; rules are looked up by its exact class, targets compared by equals.
 */
public interface Target
{
}
