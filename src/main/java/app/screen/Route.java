/*
 * Narrows TransitionHandler to the handlers that Screen entries hold, and adds no members of its
 * own.
 */
package app.screen;

import navigation.TransitionHandler;

public interface Route extends TransitionHandler {
}
