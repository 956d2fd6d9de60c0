/*
 * Base for channels run by ConnectionManager: subclasses register with the selector, handle
 * selected keys and release their channel. Closing happens in two steps. markClosed sets closed,
 * which the loop checks before dispatching, and queues the handler; the loop later calls release
 * exactly once, tracked by released.
 */
package net;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * A channel driven by a {@link ConnectionManager}: registered on its selector, handed the ready keys and released once
 * on the reactor thread after it is marked closed.
 */
public abstract class SelectorHandler {
  /** The manager this handler was registered with; set by {@link ConnectionManager#register(SelectorHandler)}. */
  protected ConnectionManager scheduler;
  /**
   * volatile because markClosed may run on any thread while the loop reads this field.
   */
  volatile boolean closed;
  /**
   * Makes release run at most once; only releaseOnce reads and sets it.
   */
  boolean released;

  /**
   * Opens the channel if needed and registers it with the selector, this handler attached.
   */
  protected abstract void register(Selector selector) throws IOException;

  /**
   * Handles a key selected for this handler.
   */
  protected abstract void handleKey(SelectionKey key) throws IOException;

  /**
   * Closes the channel; called once, by the manager.
   */
  protected abstract void release();

  /**
   * Asks the manager to release this handler on its thread.
   *
   * @param wakeUp true to wake the manager so the release is not left for its next pass
   */
  public final void markClosed(boolean wakeUp) {
    closed = true;
    ConnectionManager manager = scheduler;
    if (manager != null) {
      manager.markClosed(this, wakeUp);
    } else {
      // Never registered: there is no reactor thread to hand it to.
      ConnectionManager.releaseOnce(this);
    }
  }

  protected final void wakeUp() {
    // A handler with no manager has no loop to wake, so this does nothing.
    ConnectionManager manager = scheduler;
    if (manager != null) {
      manager.wakeUp();
    }
  }

  /**
   * Called when registering or handling a key fails.
   *
   * @return true if handled; false closes the handler
   */
  protected boolean handleFailure(Exception e) {
    // By default the failure is printed and false is returned, so any failure closes the handler.
    e.printStackTrace();
    return false;
  }
}
