package app.tracking;

import callbacks.Waitable;

import providers.ValueSupplier;

/**
 * Default implementation of a lockable {@link ValueSupplier}
 * 
 */
public abstract class LockableBase implements Waitable, ValueSupplier {
	
	private transient boolean locked = false;

	// Waitable 
	
	@Override
	public boolean isReady() {
		return locked;
	}

	@Override
	public void signal() {
		// One-way lock: nothing here clears it; deserialized copies start unlocked.
		this.locked = true;
	}
}
