/*
 * Lists RTMP server phases, each with terminal and failed flags and a display label. PORT_BUSY and
 * EXCEPTION are terminal failures, and STOPPED is terminal without failure.
 */
package status;

import app.bundle.EnumSerializer;

public enum RtmpStatus {
    STARTING(false, false, "Starting..."),
    PORT_BUSY(true, true, "Failed\u2009-\u2009Port busy"),
    LISTENING(false, false, "Listening at"),
    STOPPING(false, false, "Stopping..."),
    STOPPED(true, false, "Stopped"),
    EXCEPTION(true, true, "Crashed\u2009-\u2009Try again");

    public static final EnumSerializer typeAdapter = new EnumSerializer("RTMPStatus", RtmpStatus.class);
    public final boolean terminal;
    public final boolean failed;
    public final String label;

    RtmpStatus(boolean terminal, boolean failed, String label) {
        this.terminal = terminal;
        this.failed = failed;
        this.label = label;
    }
}
