package app.scheduler;

/**
 * A unit of work run by a {@link TaskRunner}; handleError is called when execute or cleanup throws.
 */
public abstract class Task extends TaskList {
	protected volatile TaskRunner runner = null;
	Task next = null;
	volatile boolean lastEpoch;
	/**
	 * Flag to signal this task can be removed and not run.
	 */
	protected volatile boolean cancelled;

	/**
	 * Default constructor.
	 */
	protected Task() {
		this.lastEpoch = false;
		this.cancelled = false;
	}

	/**
	 * Marks the task as cancelled, optionally waking the runner.
	 */
	protected boolean complete(boolean push) {
		// This only sets a flag. The runner unlinks and cleans up the task when it next visits it.
		cancelled = true;
		if (push) {
			wakeUp();
		}
		return true;
	}

	/**
	 * Wakes the runner unless it has moved on since this task was last visited.
	 */
	protected void wakeUp() {
		TaskRunner r = runner;
		// A changed runner epoch means a new pass has begun since this task was last visited, and
		// that pass will reach it anyway.
		if (r != null && lastEpoch == r.epoch) {
			r.wakeUp();
		}
	}

	/**
	 * Called after a task throws an exception.
	 *
	 * @param error Exception that was thrown.
	 * @return false to keep the task after a failed run.
	 */
	protected abstract boolean handleError(Exception error);

	/**
	 * What runs.
	 */
	protected abstract void execute();

	/**
	 * Cleans up the task.
	 */
	protected abstract void cleanup();
}
