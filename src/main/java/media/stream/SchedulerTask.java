/*
 * Adapts the scheduler to PeriodicTask: each tick makes one run() call, handleError returns false
 * for any exception, and cleanup calls onIdle.
 */
package media.stream;

import app.scheduler.PeriodicTask;

class SchedulerTask extends PeriodicTask
{
	final StreamScheduler scheduler;
	
	SchedulerTask(StreamScheduler scheduler, int intervalMs)
	{
		super(intervalMs);
		this.scheduler = scheduler;
	}

	@Override
	protected void execute()
	{
		scheduler.run();
	}
	
	@Override
	protected boolean handleError(Exception e)
	{
		return false;
	}
	
	@Override
	protected void cleanup()
	{
		scheduler.onIdle();
	}
}
