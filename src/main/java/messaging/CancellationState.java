/*
 * Carries a worker's start payload and a cancel flag that is set directly or latched once the
 * owning thread is seen interrupted.
 */
package messaging;

public final class CancellationState {

    public final Object payload;

    private final Thread thread;
    volatile boolean cancelled;

    CancellationState(Thread thread, Object payload) {
        this.payload = payload;
        this.thread = thread;
        this.cancelled = false;
    }

    public boolean isCancelled() {
        if(!cancelled) {
            // Latching keeps the answer true even if runWork later clears the thread's interrupt
            // status.
            if(thread.isInterrupted()) cancelled = true;
        }

        return cancelled;
    }

}
