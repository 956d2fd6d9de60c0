/*
 * Lists the connection phases of a client or stream, each with a terminal flag and a display
 * label. STOPPED and EXCEPTION are the only terminal ones.
 */
package status;

import app.bundle.EnumSerializer;

public enum ConnectionStatus {
    CONNECTING(false, "Connecting..."),
    STREAMING(false, "Streaming..."),
    STOPPED(true, "Stopped"),
    EXCEPTION(true, "Crashed\u2009-\u2009Try again");

    public static final EnumSerializer typeAdapter = new EnumSerializer("ConnectionStatus", ConnectionStatus.class);
    public final boolean terminal;
    public final String label;

    ConnectionStatus(boolean terminal, String label) {
        this.terminal = terminal;
        this.label = label;
    }
}
