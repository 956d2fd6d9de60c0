/*
 * Writes an enum constant by handing its name() to StringEncoder, so on the wire it is just a
 * string and a null enum is StringEncoder's null string. The Object overrides cast and route to
 * the typed ByteSink and OutputStream overloads; the encoder keeps no state, so one INSTANCE
 * serves everyone.
 */
package composite;

import codec.Encoder;
import primitives.StringEncoder;
import sink.ByteSink;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Enum constant as its name, a StringEncoder string (null allowed).
 */
public final class EnumEncoder implements Encoder {

    public static final EnumEncoder INSTANCE = new EnumEncoder();

    private EnumEncoder() {
    }

    @Override
    public void encode(Object value, ByteSink dest) {
        write((Enum) value, dest);
    }

    @Override
    public void write(Object value, OutputStream dest) throws IOException {
        write((Enum) value, dest);
    }

    public void write(Enum value, ByteSink dest) {
        // name() is used rather than toString(), so a constant that overrides toString is still
        // written by its declared name.
        StringEncoder.INSTANCE.write(value == null ? null : value.name(), dest);
    }

    public void write(Enum value, OutputStream dest) throws IOException {
        StringEncoder.INSTANCE.write(value == null ? null : value.name(), dest);
    }
}
