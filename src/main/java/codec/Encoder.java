/*
 * Implementations offer one value-to-bytes conversion with two destinations, a ByteSink or an
 * OutputStream.
 */
package codec;

import sink.ByteSink;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a value as bytes, either into a byte sink or to a stream; both give the same bytes.
 */
public interface Encoder {

    void encode(Object value, ByteSink dest);

    void write(Object value, OutputStream dest) throws IOException;
}
