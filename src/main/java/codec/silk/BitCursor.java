/*
 * A mutable holder for one byte, changed in place from one frame to the next.
 */
package codec.silk;

/**
 * Carries the last gain index from one frame's gain decoding to the next (RFC 6716, 4.2.7.4).
 */
class BitCursor {

    byte lastIndex;

    BitCursor(byte lastIndex) {
        this.lastIndex = lastIndex;
    }
}
