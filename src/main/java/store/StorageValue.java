package store;

import collect.EntryType;
import primitives.BytesFactory;
import primitives.IntEncoder;
import serial.DecodeStateException;
import sink.ByteSink;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Growable buffer holding one stored value's encoded bytes.
 */
public final class StorageValue extends ByteArrayOutputStream implements ByteSink {

    /**
     * Stores a value as its byte count (an IntEncoder integer) and its bytes.
     */
    public static final EntryType TYPE = new EntryType() {
        @Override
        public void encode(Object value, ByteSink dest) {
            byte[] b = ((StorageValue) value).toByteArray();
            IntEncoder.INSTANCE.write(b.length, dest);
            dest.write(b, 0, b.length);
        }

        @Override
        public void write(Object value, OutputStream dest) throws IOException {
            byte[] b = ((StorageValue) value).toByteArray();
            IntEncoder.INSTANCE.write(b.length, dest);
            dest.write(b);
        }

        @Override
        public Object create() {
            return new BytesFactory() {
                @Override
                public Object result() {
                    byte[] b = bytes();
                    if (b == null)
                        throw new DecodeStateException();
                    StorageValue v = new StorageValue();
                    v.write(b, 0, b.length);
                    return v;
                }
            };
        }
    };

    @Override
    public void write(byte b) {
        super.write(b);
    }
}
