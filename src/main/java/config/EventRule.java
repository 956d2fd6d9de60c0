/*
 * A conversion rule keyed by an event class; convert wraps a downstream step or returns null.
 */
package config;

import media.Event;
import pipeline.Step;

/**
 * Converts video from one framing to another in front of a step.
 */
public interface EventRule
{
    Class eventType();

    /**
     * Returns the step that takes from and feeds down in to, or null when this rule cannot.
     */
    Step convert(Event from, Event to, Step down);
}
