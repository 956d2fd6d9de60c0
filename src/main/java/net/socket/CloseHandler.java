package net.socket;

import app.scheduler.DelayedTask;

/**
 * Scheduled close for one socket. The owner's closing flag selects an immediate close or a
 * graceful write shutdown.
 */
final class CloseHandler extends DelayedTask {
	
	final NioSocket owner;
	
	CloseHandler(NioSocket owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected void execute() {
		if (owner.closing) {
			// Does nothing if both halves are already closed, so repeated schedules are harmless.
			if (owner.writeOpen || owner.readOpen) {
				// must close immediately
				owner.readOpen = false;
				owner.writeOpen = false;
				try {
					this.owner.channel.socket().close();
				} catch (final Throwable t) {
				}
				try {
					owner.onClose(SessionAction.TERMINATE, owner.failure);
				} catch (final Exception e1) {
					try {
						// This is the task's own handleError, which swallows the error.
						handleError(e1);
					} catch (final Exception e) {
					}
				}
				owner.markClosed(false);
			}
		} else if (owner.writeOpen) {
			// close the write direction gracefully
			if (owner.readOpen) {
				// shut down only writes for now
				try {
					// A half-close sends end-of-stream to the peer while its remaining data can
					// still be read.
					owner.channel.socket().shutdownOutput();
				} catch (final Throwable t) {
				}
			} else {
				// no more reads will be done; may as well do a full close
				try {
					owner.channel.socket().close();
				} catch (final Throwable t) {
				}
			}
			owner.setWriteEnabled(false);
			owner.writeOpen = false;
			try {
				owner.onClose(owner.readOpen ? SessionAction.CLOSE_WRITE : SessionAction.CLOSE_BOTH, null);
			} catch (final Exception e) {
				// If reads had already ended, the socket is fully closed, so the error is dropped.
				if (owner.readOpen) {
					// handler failed, discard reads
					owner.handleError(e);
				}
			}
			if (!owner.readOpen) {
				owner.markClosed(false);
			}
		}
	}

	@Override
	protected void cleanup() {
	}

	@Override
	protected boolean handleError(Exception e) {
		return true;
	}
    
}
