/*
 * Lists overall service phases, each with busy and failed flags and a display label. INITIALIZING,
 * RUNNING and STOPPING are busy. CREDENTIALS_FAILURE, APP_EXPIRED, PORT_BUSY and EXCEPTION are
 * failed and not busy, and STOPPED is neither.
 */
package status;

import app.bundle.EnumSerializer;

public enum ServiceStatus {
    INITIALIZING(true, false, "Initializing..."),
    CREDENTIALS_FAILURE(false, true, "Failed\u2009-\u2009Try again"),
    APP_EXPIRED(false, true, "Failed\u2009-\u2009Need update!"),
    PORT_BUSY(false, true, "Failed\u2009-\u2009Port busy"),
    EXCEPTION(false, true, "Crashed\u2009-\u2009Try again"),
    RUNNING(true, false, "Running..."),
    STOPPING(true, false, "Stopping..."),
    STOPPED(false, false, "Stopped");

    public static final EnumSerializer typeAdapter = new EnumSerializer("ServiceStatus", ServiceStatus.class);
    public final boolean busy;
    public final boolean failed;
    public final String label;

    ServiceStatus(boolean busy, boolean failed, String label) {
        this.busy = busy;
        this.failed = failed;
        this.label = label;
    }
}
