/*
 * Chooses how TaskRunner moves its fallback wake time between passes.
 */
package app.scheduler;

public enum ScheduleMode {
	DELAY,
	PERIOD
}
