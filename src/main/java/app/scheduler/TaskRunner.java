/*
 * Drives three kinds of task from the one thread that calls runLoop. Each pass throttles to the
 * interval, lets collectTasks gather outside work, and flips the epoch. It then walks the
 * immediate, delayed and periodic lists, and finally runs and cleans up what collectTasks
 * gathered. Tasks arrive through bounded blocking queues and are linked into per-kind lists,
 * through each task's next field, which only the loop walks. The earliest upcoming time found in a
 * pass becomes nextTime for the next collectTasks call. An Exception thrown by a task's execute or
 * cleanup is caught and reported to its handleError and then to the listener.
 */
package app.scheduler;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import app.timing.RateTimer;
import timing.Clock;

/**
 * Runs immediate, delayed and periodic tasks on the thread that calls {@link #runLoop()} until stopped.
 */
public abstract class TaskRunner {
	protected int count;
	/**
	 * Set at the start of each pass and cleared by flushPending, so runLoop does not flip the
	 * epoch again if collectTasks already called flushPending.
	 */
	private boolean pending;
	/** The listener for errors in tasks. */
	protected ErrorListener listener = null;
	/**
	 * Also read by DelayedTask.tryFire, so task deadlines and the loop's timings share one time
	 * base.
	 */
	final Clock clock;
	private RateTimer hook;
	/**
	 * Minimum spacing between passes in milliseconds; zero skips the sleep.
	 */
	private final int intervalMillis;
	private final int delayMillis;
	/**
	 * Null when delayMillis is zero, which turns off both the PERIOD and the DELAY adjustment of
	 * nextTime.
	 */
	private final ScheduleMode mode;
	/**
	 * Each queue holds at most 1024 waiting tasks; the add methods block while it is full.
	 */
	private final BlockingQueue immediateQueue;
	private final BlockingQueue delayedQueue;
	private final BlockingQueue periodicQueue;
	protected volatile boolean stopped;
	/**
	 * Flipped once per pass by flushPending; a visited task copies it, and its wakeUp wakes the
	 * runner only while the two match, so calls after the flip but before this pass reaches the
	 * task do not wake it again.
	 */
	volatile boolean epoch;
	private final Map lookup;
	private final Map reverseLookup;


	protected TaskRunner(Clock clock, int intervalMillis, int delayMillis, ScheduleMode mode, RateTimer hook) {
        // Contract pre-conditions.
		if (intervalMillis < 0 || delayMillis < 0) {
			throw new IllegalArgumentException();
		}
		this.clock = clock;
		this.hook = hook;
        this.intervalMillis = intervalMillis;
		this.delayMillis = delayMillis;
		this.mode = (delayMillis == 0 ? null : mode);
		this.immediateQueue = new ArrayBlockingQueue(1024, false);
		this.delayedQueue = new ArrayBlockingQueue(1024, false);
		this.periodicQueue = new ArrayBlockingQueue(1024, false);
		this.stopped = false;
		this.epoch = false;
		this.lookup = null;
		this.reverseLookup = null;
	}

	/**
	 * Set listener.
	 *
	 * @param listener Nullable.
	 */
	public void setListener(ErrorListener listener) {
		this.listener = listener;
	}

	public void runLoop() {
		// prior is the latest clock reading; it is refreshed after each delayed or periodic task
		// that runs or is cleaned up, and the throttle measures its sleep from it.
		long prior = clock.now();
		long skewTime = prior + delayMillis;
		// Boxed so null can mean no scheduled time when delayMillis is zero; otherwise the first
		// fallback time is one delay after start.
		Long nextTime = (delayMillis > 0 ? skewTime : null);
		// runLoop never resets the head of these two lists, so what they hold each pass is
		// whatever collectTasks leaves in them.
		TaskList immediateRun = new TaskList();	// Reused
		TaskList immediateCleanup = new TaskList();	// Reused
		boolean looping = true;
		// Heads of the task lists, kept across passes
		PeriodicTask periodicHead = null;
		DelayedTask delayedHead = null;
		ImmediateTask immediateHead = null;

		// next is the target start of the coming pass; it starts at prior, so the first pass does
		// not sleep.
		long next = prior;
		while (looping) {
			/*
			 * Throttle passes by the interval
			 */
			if (intervalMillis > 0) {
				// Sleeps until next, then moves next one interval on and, if behind, pushes it
				// forward until it is at most one interval behind prior; example interval 10, next
				// 110, prior 150: no sleep, next goes 120, 130, 140, where 10 + 140 - 150 = 0
				// stops it, so missed slots are skipped, not replayed.
				long sleepLast = next - prior;
				next += intervalMillis;
				while (intervalMillis + next - prior < 0) {
					next += intervalMillis;
				}
				// The hook is stopped before any sleep and started again in flushPending after
				// collectTasks.
				if (hook != null) {
					hook.stop();
				}
				if (sleepLast > 0) {
					try {
						Thread.sleep(sleepLast);
					} catch (InterruptedException e) {
						// Restores the interrupt flag; the pass goes on without the rest of the
						// sleep.
						Thread.currentThread().interrupt();
					}
				}
			} else {
				if (hook != null) {
					hook.stop();
				}
			}

			// Read before the pass, so after stop() one more full pass runs, in which every linked
			// or queued task of the three lists is unlinked and cleaned up instead of run.
			looping = !stopped;

			pending = true;
			collectTasks(clock, nextTime, immediateRun, immediateCleanup, hook);
			if (pending) {
				flushPending();
			}

			// ImmediateTasks
			ImmediateTask immediatePrev = null;
			ImmediateTask immediateCur;
			// An empty list takes its first task from the queue; after that each visit to the tail
			// polls one more, so the walk keeps pulling tasks until the queue is empty.
			if (immediateHead == null && (immediateCur = (ImmediateTask) immediateQueue.poll()) != null) {
				immediateCur.runner = this;
				immediateCur.next = null;
				immediateHead = immediateCur;
			} else {
				immediateCur = immediateHead;
			}
			for (; immediateCur != null; immediateCur = (ImmediateTask) immediateCur.next) {
				if (immediateCur.next == null) {
					ImmediateTask nextTask = (ImmediateTask) immediateQueue.poll();
					if (nextTask != null) {
						nextTask.runner = this;
						nextTask.next = null;
						immediateCur.next = nextTask;
					}
				}
				// Recording the epoch re-enables ImmediateTask.wakeUp for this task until the next
				// flip.
				immediateCur.ackEpoch = epoch;
				if (!immediateCur.cancelled && !stopped) {
					// Only tasks whose wakeUp set pending run; the flag is cleared before execute,
					// so a wakeUp during execute brings another run on the next pass.
					if (immediateCur.pending) {
						immediateCur.pending = false;
						Boolean handled = null;
						try {
							immediateCur.execute();
							immediatePrev = immediateCur;
						} catch (Exception e) {
							try {
								handled = immediateCur.handleError(e);
							} catch (Exception ex) {}
							if (listener != null) {
								try {
									listener.onTaskError(immediateCur, e, handled);
								} catch (Exception ex) {}
							}
							// A handleError that throws leaves handled null, which acts like true:
							// the task is unlinked and cleaned up; only an explicit false keeps it
							// linked.
							if (handled != Boolean.FALSE) {
								if (immediatePrev != null) {
									// The unlinked task keeps its own next, so the for-loop still
									// advances from it.
									immediatePrev.next = immediateCur.next;
								} else {
									immediateHead = (ImmediateTask) immediateCur.next;
								}
								Boolean cleanupHandled = null;
								try {
									immediateCur.cleanup();
								} catch (Exception ex) {
									try {
										cleanupHandled = immediateCur.handleError(ex);
									} catch (Exception exc) {}
									if (listener != null) {
										try {
											listener.onTaskError(immediateCur, ex, cleanupHandled);    // Feedback that the task caused an error
										} catch (Exception exc) {}
									}
								}
							} else {
								immediatePrev = immediateCur;
							}
						}
					} else {
						immediatePrev = immediateCur;
					}
				} else {
					// Cancelled tasks, and every task once stopped, are unlinked and cleaned up
					// without running.
					if (immediatePrev != null) {
						immediatePrev.next = immediateCur.next;
					} else {
						immediateHead = (ImmediateTask) immediateCur.next;
					}
					Boolean handled = null;
					try {
						immediateCur.cleanup();
					} catch (Exception e) {
						try {
							handled = immediateCur.handleError(e);
						} catch (Exception ex) {}
						if (listener != null) {
							try {
								listener.onTaskError(immediateCur, e, handled);    // Feedback that the task caused an error
							} catch (Exception ex) {}
						}
					}
				}
			}

			// DelayedTasks
			prior = clock.now();
			// In PERIOD mode the fallback time moves one delay on once reached, e.g. delay 100,
			// skewTime 1000, prior 1000 gives 1100; otherwise only the deadlines below set
			// nextTime, and DELAY mode caps it at the end of the pass.
			if (mode == ScheduleMode.PERIOD) {
				if (skewTime - prior <= 0) {
					skewTime = delayMillis + skewTime;
				}
				nextTime = skewTime;
			} else {
				nextTime = null;
			}
			DelayedTask delayedPrev = null;
			DelayedTask delayedCur;
			if (delayedHead == null && (delayedCur = (DelayedTask) delayedQueue.poll()) != null) {
				// A new task's delay counts from the pass that picks it up, not from when it was
				// queued.
				delayedCur.deadline = (delayedCur.delay + prior);
				delayedCur.baseline = prior;
				delayedCur.runner = this;
				delayedCur.deadline = (delayedCur.delay + prior);
				delayedCur.next = null;
				delayedHead = delayedCur;
			} else {
				delayedCur = delayedHead;
			}
			for (; delayedCur != null; delayedCur = (DelayedTask) delayedCur.next) {
				if (delayedCur.next == null) {
					DelayedTask nextTask = (DelayedTask) delayedQueue.poll();
					if (nextTask != null) {
						nextTask.deadline = (nextTask.delay + prior);
						nextTask.baseline = prior;
						nextTask.runner = this;
						nextTask.deadline = (nextTask.delay + prior);
						nextTask.next = null;
						delayedCur.next = nextTask;
					}
				}
				// Updated on every visit; DelayedTask.tryFire compares it with the old and new
				// deadline to decide whether a later deadline may still be set.
				delayedCur.baseline = prior;
				delayedCur.lastEpoch = epoch;
				if (!delayedCur.done && !stopped) {
					// Compared by subtraction so the test stays right across long overflow of the
					// clock value.
					if (prior - delayedCur.deadline >= 0) {
						// A due task is unlinked before it runs, whatever the outcome; cleanup
						// runs here only when execute throws and handleError does not return
						// false.
						if (delayedPrev != null) {
							delayedPrev.next = delayedCur.next;
						} else {
							delayedHead = (DelayedTask) delayedCur.next;
						}
						Boolean handled = null;
						try {
							delayedCur.execute();
						} catch (Exception e) {
							try {
								handled = delayedCur.handleError(e);	// This is usually NOOP
							} catch (Exception ex) {}
							if (listener != null) {
								try {
									listener.onTaskError(delayedCur, e, handled);	// Feedback that the task caused an error
								} catch (Exception ex) {}
							}
							if (handled != Boolean.FALSE) {
								Boolean cleanupHandled = null;
								try {
									delayedCur.cleanup();
								} catch (Exception ex) {
									try {
										cleanupHandled = delayedCur.handleError(ex);
									} catch (Exception exc) {}
									if (listener != null) {
										try {
											listener.onTaskError(delayedCur, ex, cleanupHandled);    // Feedback that the task caused an error
										} catch (Exception exc) {}
									}
								}
							}
						}
						// Refreshed because execute takes time and later tasks are compared with
						// this reading.
						prior = clock.now();
					} else {
						// Keeps nextTime at the earliest of the fallback time and the deadlines
						// still pending.
						if (nextTime == null || delayedCur.deadline - nextTime < 0) {
							nextTime = delayedCur.deadline;
						}
						delayedPrev = delayedCur;
					}
				} else {
					// This list checks done, which DelayedTask.complete sets, rather than
					// cancelled.
					if (delayedPrev != null) {
						delayedPrev.next = delayedCur.next;
					} else {
						delayedHead = (DelayedTask) delayedCur.next;
					}
					Boolean handled = null;
					try {
						delayedCur.cleanup();
					} catch (Exception e) {
						try {
							handled = delayedCur.handleError(e);	// This is usually NOOP
						} catch (Exception ex) {}
						if (listener != null) {
							try {
								listener.onTaskError(delayedCur, e, handled);	// Feedback that the task caused an error
							} catch (Exception ex) {}
						}
					}
					prior = clock.now();
				}
			}

			// PeriodicTasks
			PeriodicTask periodicPrev = null;
			PeriodicTask periodicCur;
			if (periodicHead == null && (periodicCur = (PeriodicTask) periodicQueue.poll()) != null) {
				// The first run comes one period after pickup; with period zero the task is due at
				// once.
				periodicCur.nextRun = (periodicCur.period + prior);
				periodicCur.runner = this;
				periodicCur.next = null;
				periodicHead = periodicCur;
			} else {
				periodicCur = periodicHead;
			}
			for (; periodicCur != null; periodicCur = (PeriodicTask) periodicCur.next) {
				if (periodicCur.next == null) {
					PeriodicTask nextTask = (PeriodicTask) periodicQueue.poll();
					if (nextTask != null) {
						nextTask.nextRun = (nextTask.period + prior);
						nextTask.runner = this;
						nextTask.next = null;
						periodicCur.next = nextTask;
					}
				}
				periodicCur.lastEpoch = epoch;
				if (!periodicCur.cancelled && !stopped) {
					// Period zero skips this test, so such a task runs on every pass and never
					// lowers nextTime.
					if (periodicCur.period != 0 && prior - periodicCur.nextRun < 0) {
						if (nextTime == null || periodicCur.nextRun - nextTime < 0) {
							nextTime = periodicCur.nextRun;
						}
						periodicPrev = periodicCur;
					} else {
						// Advance nextRun by whole periods until it is in the future
						if (periodicCur.period > 0) {
							// Example period 100, nextRun 1000: prior 1050 gives 1100; prior 1350
							// gives 1300 (1300 + 100 - 1350 > 0 stops the loop), still behind
							// prior, so the task runs once more on the next pass instead of once
							// per missed period.
							periodicCur.nextRun += periodicCur.period;
							while (periodicCur.nextRun + periodicCur.period - prior <= 0) {
								periodicCur.nextRun += periodicCur.period;
							}
							if (nextTime == null || periodicCur.nextRun - nextTime < 0) {
								nextTime = periodicCur.nextRun;
							}
						}

						Boolean handled = null;
						try {
							periodicCur.execute();
							// A successful run keeps the task linked for its next period.
							periodicPrev = periodicCur;
						} catch (Exception e) {
							try {
								handled = periodicCur.handleError(e);	// This is usually NOOP
							} catch (Exception ex) {}
							if (listener != null) {
								try {
									listener.onTaskError(periodicCur, e, handled);	// Feedback that the task caused an error
								} catch (Exception ex) {}
							}
							if (handled != Boolean.FALSE) {
								if (periodicPrev != null) {
									periodicPrev.next = periodicCur.next;
								} else {
									periodicHead = (PeriodicTask) periodicCur.next;
								}
								Boolean cleanupHandled = null;
								try {
									periodicCur.cleanup();
								} catch (Exception ex) {
									try {
										cleanupHandled = periodicCur.handleError(ex);
									} catch (Exception exc) {}
									if (listener != null) {
										try {
											listener.onTaskError(periodicCur, ex, cleanupHandled);    // Feedback that the task caused an error
										} catch (Exception exc) {}
									}
								}
							} else {
								periodicPrev = periodicCur;
							}
						}
						prior = clock.now();
					}
				} else {
					if (periodicPrev != null) {
						periodicPrev.next = periodicCur.next;
					} else {
						periodicHead = (PeriodicTask) periodicCur.next;
					}
					Boolean handled = null;
					try {
						periodicCur.cleanup();
					} catch (Exception e) {
						try {
							handled = periodicCur.handleError(e);	// This is usually NOOP
						} catch (Exception ex) {}
						if (listener != null) {
							try {
								listener.onTaskError(periodicCur, e, handled);	// Feedback that the task caused an error
							} catch (Exception ex) {}
						}
					}
					prior = clock.now();
				}
			}

			/*
			 * Execution phase for collected tasks, chained through their head field
			 */
			for (Task task = immediateRun.head; task != null; task = task.head) {
				// Gathered tasks are chained through the head field inherited from TaskList, not
				// through next; each runs unless cancelled or stopped.
				if (!stopped && !task.cancelled) {
					Boolean handled = null;
					try {
						task.execute();
					} catch (Exception e) {
						try {
							handled = task.handleError(e);
						} catch (Exception ex) {}
						if (listener != null) {
							try {
								listener.onTaskError(task, e, handled);
							} catch (Exception ex) {}
						}
						// Only a failed task whose handleError did not return false is cleaned up
						// and passed to removeTask; successful tasks are not removed here.
						if (handled != Boolean.FALSE) {
							Boolean cleanupHandled = null;
							try {
								task.cleanup();
							} catch (Exception ex) {
								try {
									cleanupHandled = task.handleError(ex);
								} catch (Exception exc) {}
								if (listener != null) {
									try {
										listener.onTaskError(task, ex, cleanupHandled);    // Feedback that the task caused an error
									} catch (Exception exc) {}
								}
							}
							removeTask(task);
						}
					}
				}
			}

			/*
			 * Cleanup phase
			 */
			for (Task task = immediateCleanup.head; task != null; task = task.head) {
				// Cleanup here never calls removeTask; its errors are only reported.
				Boolean handled = null;
				try {
					task.cleanup();
				} catch (Exception e) {
					try {
						handled = task.handleError(e);
					} catch (Exception ex) {}
					if (listener != null) {
						try {
							listener.onTaskError(task, e, handled);	// Feedback that the task caused an error
						} catch (Exception ex) {}
					}
				}
			}
			// In DELAY mode the fallback is one delay after the end of the pass and caps nextTime;
			// example delay 500, now 2000: skewTime 2500, a nextTime of 3000 or null becomes 2500,
			// while 2200 is kept.
			if (mode == ScheduleMode.DELAY) {
				long now = clock.now();
				skewTime = delayMillis + now;
				if (nextTime == null || nextTime - skewTime > 0) {
					nextTime = skewTime;
				}
			}
		}
	}

	/**
	 * Flips the epoch, starts the hook and marks this pass's flip as done.
	 */
	protected void flushPending() {
		epoch = !epoch;
		if (hook != null) {
			hook.start();
		}
		pending = false;
	}
	
	/**
	 * Queuing alone does not run the task; it runs only after its own wakeUp sets pending. If
	 * interrupted while blocked, the flag is restored and the task is neither queued nor
	 * announced.
	 */
	public void addImmediate(ImmediateTask task) {
        // Contract pre-conditions.
		if (task == null) {
			throw new NullPointerException();
		}
		try {
			immediateQueue.put(task);
			wakeUp();
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The task's current delay, zero unless set by tryFire or addDelayedAfter, counts from the
	 * pass that picks it up.
	 */
	public void addDelayed(DelayedTask task) {
        // Contract pre-conditions.
		if (task == null) {
			throw new NullPointerException();
		}
		try {
			delayedQueue.put(task);
			wakeUp();
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * delay is stored unchanged and measured from the pass that picks the task up.
	 */
	public void addDelayedAfter(DelayedTask task, int delay) {
        // Contract pre-conditions.
		if (task == null) {
			throw new NullPointerException();
		}
		try {
			task.delay = delay;
			delayedQueue.put(task);
			wakeUp();
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The first run comes one period after the pass that picks the task up.
	 */
	public void addPeriodic(PeriodicTask task) {
        // Contract pre-conditions.
		if (task == null) {
			throw new NullPointerException();
		}
		try {
			periodicQueue.put(task);
			wakeUp();
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
	}

    /**
     * Flag that the scheduler should be stopped.
     */
	public void stop() {
		// wakeUp lets a waiting loop see the flag; the loop finishes its pass plus one more that
		// cleans up the linked tasks.
		stopped = true;
		wakeUp();
	}

	/**
	 * runLoop calls this only for a gathered task whose execute failed and whose handleError did
	 * not return false, after its cleanup.
	 */
	protected abstract void removeTask(Task task);

	/**
	 * Gathers the tasks to execute and to clean up in this pass; nextTime is the next scheduled time, or null.
	 */
	protected abstract void collectTasks(Clock clock, Long nextTime, TaskList immediateRun, TaskList immediateCleanup, RateTimer hook);

	/**
	 * Called after each add, by stop, and by a task's wakeUp while its epoch matches.
	 */
	protected abstract void wakeUp();
}
