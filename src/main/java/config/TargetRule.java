/*
 * A conversion rule keyed by a target class; convert wraps a downstream track or returns null.
 */
package config;

import codec.Target;
import status.Track;

/**
 * Converts audio from one format to another in front of a track.
 */
public interface TargetRule
{
    Class targetType();

    /**
     * Returns the track that takes from and feeds down in to, or null when this rule cannot.
     */
    Track convert(Target from, Target to, Track down);
}
