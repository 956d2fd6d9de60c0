package media.stream;

/**
 * Marker of a track's key; implemented by enums.
 */
public interface TrackKey
{
}
