package media;

import pipeline.Step;
import status.Track;

/**
 * Both sides of a stream. A forward jump of the frame ids is a reset; going back throws.
 */
public interface MediaSession extends Step, Track
{
    /**
     * Asks the producer side to stop; finish still ends the stream.
     */
    default void stop()
    {
    }
}
