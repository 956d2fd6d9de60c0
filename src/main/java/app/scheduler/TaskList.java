package app.scheduler;

/**
 * Holds the first task of a list handed to the runner.
 */
public class TaskList {
	/**
	 * Tasks are chained through head, and the runner walks from here until it reaches null.
	 */
	public Task head = null;

	protected TaskList() {}
}
