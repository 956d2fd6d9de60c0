package app.scheduler;

/**
 * Task that runs once, after its deadline on the runner's clock has passed.
 */
public abstract class DelayedTask extends Task {
	volatile long deadline;
    volatile long baseline;
	volatile boolean done;
	volatile int delay = 0;

	protected DelayedTask() {}

	@Override
	protected final boolean complete(boolean wakeUp) {
		if (done || !tryFire(24*60*60*1000)) {
			return false;
		}
		done = true;
		super.complete(wakeUp);
		return true;
	}
	
	/**
	 * Moves the deadline to the given delay from now; a later deadline is refused if the runner has already passed the
	 * current one.
	 */
	public final boolean tryFire(int delay) {
		if (done) {
			return false;
		}
		if (delay < 0) {
			delay = 0;
		}
		this.delay = delay;
		TaskRunner r = runner;
        // Without a runner only the delay is kept. The runner later turns it into a deadline.
        if (r == null) {
            return true;
        }
		long now = r.clock.now();
		long nextDeadline = now + delay;
		if (nextDeadline == deadline) {
			// NOOP
		} else if (nextDeadline - deadline < 0) {
			deadline = nextDeadline;
			wakeUp();
		} else {
			long oldDeadline = deadline;
			deadline = nextDeadline;
			// The last pass already reached the old deadline, so the task is due. The old deadline
			// is kept instead of being moved later.
			if (baseline - oldDeadline >= 0 && baseline - nextDeadline < 0) {
				deadline = oldDeadline;
				return false;
			}
		}
		return true; 
	}
}
