package app.scheduler;

/**
 * Task that runs on the runner's next pass after {@link #wakeUp()} is called.
 */
public abstract class ImmediateTask extends Task {
    volatile boolean pending;
    volatile boolean ackEpoch;

    @Override
    public final void wakeUp() {
        // pending is set first, so a pass already under way runs the task even without a wake-up.
        pending = true;
        TaskRunner r = runner;
        if (r != null && ackEpoch == r.epoch) {
            r.wakeUp();
        }
    }


    /**
     * Run it.
     */
    @Override
    protected abstract void execute();
}
