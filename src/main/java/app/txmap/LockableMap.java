package app.txmap;

import observable.NotifyingHashMap;

import app.tracking.ChangeCommitter;
import app.tracking.TrackedTarget;

import callbacks.Waitable;

import providers.ItemProvider;

import util.misc.UnsupportedTypeException;

import java.util.Map;

/**
 * Implements: an observable map that can be locked and that lets its {@link ChangeCommitter} commit before each change
 */
public abstract class LockableMap extends NotifyingHashMap implements Waitable, TrackedTarget, ItemProvider {
	
	/**
	 * Runs before each change; with no committer attached the change goes ahead without a commit.
	 */
	private transient ChangeCommitter committer = null;
	private transient boolean locked = false;

	public LockableMap() { super(); }
	public LockableMap(Map m) { super(m); }

	
	// Waitable
	
	@Override
	public boolean isReady() {
		return locked;
	}

	@Override
	public void signal() {
		// One-way lock: the flag is private and nothing in this class clears it.
		locked = true;
	}
	
	
	// Callback
	
	@Override
	public void invoke(Object oldValue, Object newValue, Object key) {
		// replaces the value for key only if it is still the expected old value
		if (get(key) == oldValue) 
			put(key, newValue);
		else
			throw new UnsupportedTypeException();
	}
	
	
	// NotifyingHashmap 

	@Override
	protected void beforeChange() {
		if (committer != null) 
			committer.commit();
	}
	
	@Override
	protected void afterChange() {
	}

	// misc ---------------------------------------------------------------------------------------
	
	@Override
	public String toString() {
		// Locked maps get a marker prefix, so the lock state shows in the string form.
		return (isReady() ? "[ò] " : "") + super.toString();
	}

}
