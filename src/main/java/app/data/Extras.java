/*
 * Lets a service state entry end a connection without knowing what kind it is.
 */
package app.data;

/**
 * What a service state entry keeps of a live connection: closing it ends the connection.
 */
public interface Extras {
	void close();
}
