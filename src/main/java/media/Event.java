package media;

/**
 * Marker of a video framing; rules are looked up by its exact class.
 */
public interface Event
{
}
