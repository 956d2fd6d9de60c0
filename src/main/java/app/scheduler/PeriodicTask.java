package app.scheduler;

/**
 * Task run every period milliseconds; a period of zero runs it on every pass.
 */
public abstract class PeriodicTask extends Task {
	/**
	 * Set by the runner to now plus period when it takes the task.
	 */
	volatile long nextRun;
	volatile int period;

	public PeriodicTask() {
		period = 0;
	}

	public PeriodicTask(int delay) {
		// Contract pre-conditions.
		if (delay < 0) {
			throw new IllegalArgumentException();
		}
		period = delay;
	}
}
