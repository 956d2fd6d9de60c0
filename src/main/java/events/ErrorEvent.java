/*
 * Carries an error message as UTF-8 bytes, computed once so that getSize and writeTo agree.
 */
package events;

import codec.Header;
import java.nio.charset.StandardCharsets;
import protocol.MessageType;

/**
 * An error; its body is the message in UTF-8, cut to 1024 bytes.
 */
public class ErrorEvent extends Header {
    private final byte[] text;

    public ErrorEvent(final String message) {
        super(MessageType.ERROR);
        // String.valueOf turns a null message into the text "null" instead of failing.
        final byte[] bytes = String.valueOf(message).getBytes(StandardCharsets.UTF_8);
        // Longer texts keep only their first 1024 bytes; e.g. 1500 bytes become 1024.
        this.text = bytes.length <= 1024 ? bytes : java.util.Arrays.copyOf(bytes, 1024);
    }

    @Override
    public int getSize() {
        return text.length;
    }

    @Override
    public void writeTo(final byte[] buffer, final int pos) {
        System.arraycopy(text, 0, buffer, pos, text.length);
    }
}
