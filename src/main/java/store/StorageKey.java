package store;

import collect.EntryType;
import primitives.StringEncoder;
import primitives.StringFactory;
import serial.DecodeStateException;
import sink.ByteSink;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Key of a stored entry, equal by name.
 */
public final class StorageKey {

    /**
     * Stores a key as its name, a StringEncoder string.
     */
    public static final EntryType TYPE = new EntryType() {
        @Override
        public void encode(Object value, ByteSink dest) {
            StringEncoder.INSTANCE.write(((StorageKey) value).name, dest);
        }

        @Override
        public void write(Object value, OutputStream dest) throws IOException {
            StringEncoder.INSTANCE.write(((StorageKey) value).name, dest);
        }

        @Override
        public Object create() {
            return new StringFactory() {
                @Override
                public Object result() {
                    String name = create();
                    if (name == null)
                        throw new DecodeStateException();
                    return new StorageKey(name);
                }
            };
        }
    };

    public final String name;

    public StorageKey(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageKey && ((StorageKey) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
