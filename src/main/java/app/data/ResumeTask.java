/*
 * Delayed task that resumes FLV demuxing by rerunning whatever Runnable the shared holder holds;
 * handleError returns false and cleanup does nothing.
 */
package app.data;

import app.scheduler.DelayedTask;
import holder.Cell;

class ResumeTask extends DelayedTask {
	final FlvTagTask owner;
	private final Cell<Runnable> taskHolder;
	
	ResumeTask(final FlvTagTask owner, final Cell<Runnable> taskHolder) {
		this.owner = owner;
		this.taskHolder = taskHolder;
	}
	
	@Override
	protected boolean handleError(final Exception ex) {
		return false;
	}
	
	@Override
	protected void execute() {
		taskHolder.value.run();
	}
	
	@Override
	protected void cleanup() {
	}
}
