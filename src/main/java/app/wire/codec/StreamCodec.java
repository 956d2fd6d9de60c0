/*
 * Declares the contract of a self-describing wire value. write() emits its bytes to a stream, and
 * start() plus repeated read() calls rebuild it from chunks that the caller gathers.
 */
package app.wire.codec;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A value that writes itself to a stream and reads itself back incrementally: start() returns the
 * number of bytes wanted first, each read(buffer, offset, length) takes exactly that many and
 * returns the number wanted next, and 0 means the value is complete.
 */
public interface StreamCodec {

    void write(OutputStream stream) throws IOException;

    int start();

    int read(byte[] buffer, int offset, int length);
}
