/*
 * Receives each Header the app produces, one call per event.
 */
package codec;

/**
 * Where the app reports its usage events.
 */
public interface HeaderVisitor {

    void send(Header header);
}
