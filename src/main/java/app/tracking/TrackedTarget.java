package app.tracking;

import callbacks.Callback;
import callbacks.Waitable;

/**
 * Combines {@link Waitable} and {@link Callback} for use with {@link ChangeCommitter}
 */
public interface TrackedTarget extends Waitable, Callback { }
