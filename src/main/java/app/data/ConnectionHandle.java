package app.data;

/**
 * A client socket or server that connectUrl and connectTo hand back; closing it stops it.
 */
public interface ConnectionHandle extends Extras {
}
