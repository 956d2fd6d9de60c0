/*
 * Reads the constant's name with a StringFactory and maps it to the enum constant only when the
 * result is asked for.
 */
package composite;

import codec.Decoder;
import primitives.StringFactory;

/**
 * Decodes an {@link EnumEncoder} name into the constant of the given enum class.
 */
public class EnumDecoder implements Decoder {

    private final Class type;
    private final StringFactory name = new StringFactory();

    public EnumDecoder(Class type) {
        this.type = type;
    }

    @Override
    public void reset() {
        name.reset();
    }

    @Override
    public int feed(byte[] src, int off, int len) {
        return name.feed(src, off, len);
    }

    @Override
    public Object result() {
        return create();
    }

    @SuppressWarnings("unchecked")
    public Object create() {
        String n = name.create();
        // A null name gives null; a name with no matching constant throws IllegalArgumentException
        // from Enum.valueOf.
        return n == null ? null : Enum.valueOf(type, n);
    }
}
