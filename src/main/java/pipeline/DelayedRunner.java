/*
 * Schedules a DataCallback to run after a given number of milliseconds.
 */
package pipeline;

public interface DelayedRunner {
	void runAfter(DataCallback callback, int millis);
}
