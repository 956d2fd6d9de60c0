/*
 * Shutdown kinds passed to onShutdown; the pipe endpoints act on CLOSE_READ, CLOSE_BOTH and
 * TERMINATE.
 */
package net.socket;

public enum SessionAction {
    CLOSE_READ, CLOSE_WRITE, CLOSE_BOTH, MIGRATE, TERMINATE
}
