package app.scheduler;

/**
 * Called for a failing execute, and again if the cleanup that follows also fails.
 */
public interface ErrorListener {

    /**
     * Method signalling error through this mechanism.
     *
     * @param task  Task that threw this error.
     * @param error Error that occurred.
     * @param value Result of the task's own error handling, or null if it had none.
     */
	void onTaskError(Task task, Exception error, Boolean value);
}
