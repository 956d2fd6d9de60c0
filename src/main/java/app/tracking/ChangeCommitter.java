package app.tracking;

import callbacks.CallbackEntry;
import callbacks.CallbackList;

import providers.ItemProvider;

import java.util.Iterator;
import java.util.List;

/**
 * Implements: commits the changes of a {@link TrackedTarget} by firing a locked item of it to the listeners and
 * the parent list.
 */
public class ChangeCommitter {

	private TrackedTarget owner;
	private CallbackList parent;
	private List listeners;
	private boolean forced;

	public void commit() {
		// A locked owner may still commit only when forced.
		if (owner.isReady() && !forced) 
			throw new UnsupportedOperationException();
		if (parent != null && parent.hasPending()) {
			// The owner must be an ItemProvider whose item is a TrackedTarget, or the casts throw.
			TrackedTarget target = (TrackedTarget) ((ItemProvider) owner).getItem();
			target.signal();
			if (listeners != null) {
				for (Iterator i = listeners.iterator(); i.hasNext(); ) {
					((CallbackEntry) i.next()).dispatch(target);
				}
				// Listeners are dispatched once and cleared before the parent is fired.
				listeners.clear();
			}
			parent.fire(target);
		}
	}

}
