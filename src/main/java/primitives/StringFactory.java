package primitives;

import java.nio.charset.StandardCharsets;

/**
 * Decodes a {@link StringEncoder} string (null allowed).
 */
public class StringFactory extends BytesFactory {

    @Override
    public Object result() {
        return create();
    }

    public String create() {
        byte[] b = bytes();
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }
}
