/*
 * Decoder that buffers every byte fed to it and parses only in result(), where the subclass's load
 * turns the whole file into a store.
 */
package app.analytics.provider;

import codec.Decoder;
import java.io.ByteArrayOutputStream;
import java.io.File;
import serial.DecodeStateException;

/**
 * Reads a whole store file and builds the store from its bytes in {@link #result()}.
 */
abstract class StoreLoader implements Decoder {
    private final File file;
    /**
     * Grows with every feed; result hands load a copy of everything gathered so far.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    StoreLoader(final File file) {
        this.file = file;
    }

    @Override
    public void reset() {
        // Drops the bytes buffered so far, so the loader can be fed a file again from its start.
        bytes.reset();
    }

    @Override
    public int feed(final byte[] src, final int off, final int len) {
        // The file's end is the value's end: every byte is taken and more are wanted.
        bytes.write(src, off, len);
        return -1;
    }

    @Override
    public Object result() {
        try {
            return load(file, bytes.toByteArray());
        } catch (final RuntimeException e) {
            // Truncated or corrupt: the provider then starts a new store.
            throw new DecodeStateException();
        }
    }

    abstract Object load(File file, byte[] bytes);
}
