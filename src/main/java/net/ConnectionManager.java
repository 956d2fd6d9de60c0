/*
 * Runs a selector event loop on its own thread, built on TaskRunner. Each pass of collectTasks
 * registers queued handlers, waits in select until the next timer, a wake-up or I/O, dispatches
 * ready keys, releases closed handlers and hands scheduled tasks to the runner. Other threads
 * touch only the concurrent queues and the synchronized scheduled set, then call wakeUp so that a
 * blocked select returns. close stops the loop, joins it and releases whatever is left.
 */
package net;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.scheduler.DelayedTask;
import app.scheduler.ImmediateTask;
import app.scheduler.PeriodicTask;
import app.scheduler.ScheduleMode;
import app.scheduler.Task;
import app.scheduler.TaskList;
import app.scheduler.TaskRunner;
import app.timing.RateTimer;
import timing.Clock;

/**
 * The NIO reactor: a {@link TaskRunner} on one thread that waits in a {@link Selector} between passes and hands the
 * ready keys to their {@link SelectorHandler}s.
 */
public class ConnectionManager extends TaskRunner {
  private final String threadName;
  private final Selector selector;
  /**
   * Handlers waiting to be registered; filled from any thread and drained on the loop thread.
   */
  private final ConcurrentLinkedQueue<SelectorHandler> registrations = new ConcurrentLinkedQueue<>();
  /**
   * Handlers marked closed and waiting to be released on the loop thread.
   */
  private final ConcurrentLinkedQueue<SelectorHandler> closedHandlers = new ConcurrentLinkedQueue<>();
  /** Registered handlers; touched on the reactor thread only. */
  private final Set<SelectorHandler> handlers = new LinkedHashSet<>();
  /** Tasks handed to schedule and not yet run; each is listed once. */
  private final Set<DelayedTask> scheduled = new LinkedHashSet<>();
  private Thread thread;

  public ConnectionManager(String threadName, Clock clock, int intervalMs, int delayMs, ScheduleMode mode, RateTimer hook) throws IOException {
    super(clock, intervalMs, delayMs, mode, hook);
    this.threadName = threadName;
    this.selector = Selector.open();
  }

  public synchronized void start() {
    if (thread == null) {
      // start is synchronized and checks thread, so repeated calls start only one loop thread.
      thread = new Thread(this::runLoop, threadName);
      thread.start();
    }
  }

  /**
   * Stops the loop, waits for it and releases every handler; harmless if never started.
   */
  public void close() {
    stop();
    Thread t;
    synchronized (this) {
      t = thread;
    }
    // Joining from the loop thread itself would wait forever, so a close called from inside a task
    // skips the join.
    if (t != null && t != Thread.currentThread()) {
      try {
        t.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    // Releases here only when no loop ever ran or the loop has ended; otherwise the loop's last
    // pass releases the handlers.
    if (t == null || !t.isAlive()) {
      releaseAll();
    }
    try {
      selector.close();
    } catch (IOException ignored) {
    }
  }

  /**
   * Registers a handler from any thread; the reactor opens and registers it on its next pass.
   */
  public void register(SelectorHandler handler) {
    // scheduler is set before queuing, so a later markClosed reaches this manager.
    handler.scheduler = this;
    registrations.add(handler);
    wakeUp();
  }

  public void register(Task task) {
    if (task instanceof PeriodicTask) {
      addPeriodic((PeriodicTask) task);
    } else if (task instanceof DelayedTask) {
      addDelayed((DelayedTask) task);
    } else if (task instanceof ImmediateTask) {
      addImmediate((ImmediateTask) task);
    } else {
      // Only the three known task kinds are accepted.
      throw new IllegalArgumentException();
    }
  }

  /**
   * Runs the task on the next pass, from any thread; a task already waiting is not added twice.
   */
  public void schedule(DelayedTask task) {
    synchronized (scheduled) {
      // add returns false when the task is already waiting, so there is no second entry and no
      // extra wake-up.
      if (!scheduled.add(task)) {
        return;
      }
    }
    wakeUp();
  }

  @Override
  protected void removeTask(Task task) {
    synchronized (scheduled) {
      scheduled.remove(task);
    }
  }

  @Override
  public void wakeUp() {
    selector.wakeup();
  }

  void markClosed(SelectorHandler handler, boolean wakeUp) {
    closedHandlers.add(handler);
    if (wakeUp) {
      wakeUp();
    }
  }

  static void releaseOnce(SelectorHandler handler) {
    // released is set before release runs, so even a release that throws is never retried.
    if (!handler.released) {
      handler.released = true;
      try {
        handler.release();
      } catch (Exception e) {
        // A failing release is printed and not rethrown, so one handler cannot stop the others
        // from being released.
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void collectTasks(Clock clock, Long nextTime, TaskList immediateRun, TaskList immediateCleanup, RateTimer hook) {
    immediateRun.head = null;
    immediateCleanup.head = null;
    // stopped is read once, so the whole pass acts consistently as the last pass or not.
    final boolean last = stopped;
    SelectorHandler handler;
    while ((handler = registrations.poll()) != null) {
      // A handler closed before it was registered goes straight to release without being opened.
      if (handler.closed) {
        closedHandlers.add(handler);
        continue;
      }
      handlers.add(handler);
      try {
        handler.register(selector);
      } catch (Exception e) {
        fail(handler, e);
      }
    }
    boolean due;
    synchronized (scheduled) {
      // If anything is already waiting, or this is the last pass, select must not block.
      due = last || !scheduled.isEmpty() || !closedHandlers.isEmpty();
    }
    try {
      if (!due && nextTime != null) {
        // E.g. with the next timer at 1000 and now at 990, the wait is 10 ms; at 1000 or later it
        // is 0 or less, and the loop polls instead.
        long wait = nextTime - clock.now();
        // select(0) would block for good, so a due wake-up polls instead.
        due = wait <= 0;
        if (!due) {
          selector.select(wait);
        }
      } else if (!due) {
        selector.select();
      }
      if (due) {
        selector.selectNow();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    flushPending();
    Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
    while (keys.hasNext()) {
      SelectionKey key = keys.next();
      // Removing the key from the selected set stops it being handled again next pass unless it
      // becomes ready again.
      keys.remove();
      handler = (SelectorHandler) key.attachment();
      // Keys of closed handlers and cancelled keys are skipped; those handlers are released below.
      if (handler == null || handler.closed || !key.isValid()) {
        continue;
      }
      try {
        handler.handleKey(key);
      } catch (Exception e) {
        fail(handler, e);
      }
    }
    // On the last pass every handler, including any still queued for registration, is moved to
    // release.
    if (last) {
      handlers.addAll(registrations);
      registrations.clear();
      closedHandlers.addAll(handlers);
    }
    while ((handler = closedHandlers.poll()) != null) {
      handlers.remove(handler);
      releaseOnce(handler);
    }
    List<DelayedTask> tasks;
    synchronized (scheduled) {
      // Copying and clearing under the lock lets schedule run during these tasks; a task added
      // then waits for the next pass.
      tasks = new ArrayList<>(scheduled);
      scheduled.clear();
    }
    // Chained through head; the runner runs them, or on the last pass only cleans them up.
    TaskList list = last ? immediateCleanup : immediateRun;
    Task tail = null;
    for (DelayedTask task : tasks) {
      // head is cleared so the last task ends the chain; the order is the scheduling order, since
      // the set is linked.
      task.head = null;
      if (tail == null) {
        list.head = task;
      } else {
        tail.head = task;
      }
      tail = task;
    }
  }

  /**
   * A failure that handleFailure does not accept, or that makes it throw, closes the handler
   * without a wake-up, because the loop is already in this pass.
   */
  private void fail(SelectorHandler handler, Exception e) {
    boolean handled = false;
    try {
      handled = handler.handleFailure(e);
    } catch (Exception ignored) {
    }
    if (!handled) {
      handler.markClosed(false);
    }
  }

  /**
   * Gathers handlers from both queues and releases each once; handlers already released are
   * skipped.
   */
  private void releaseAll() {
    SelectorHandler handler;
    while ((handler = registrations.poll()) != null) {
      handlers.add(handler);
    }
    while ((handler = closedHandlers.poll()) != null) {
      handlers.add(handler);
    }
    for (SelectorHandler h : handlers) {
      releaseOnce(h);
    }
    handlers.clear();
  }
}
