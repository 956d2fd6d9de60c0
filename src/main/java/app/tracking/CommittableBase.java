package app.tracking;

import callbacks.CallbackList;
import callbacks.Waitable;

import providers.ValueSupplier;

/**
 * Lockable {@link ValueSupplier} that fires a locked value to its parent list before changes
 * 
 */
public abstract class CommittableBase implements Waitable, ValueSupplier {
	
	private transient CallbackList parent = null;
	private transient boolean locked = false;

	// Waitable 
	
	@Override
	public boolean isReady() {
		return locked;
	}

	@Override
	public void signal() {
		this.locked = true;
	}
	
	// commit changes
	
	/**
	 * locks the value supplied by {@link #getValue()} using {@link Waitable} and fires the parent list with it if it has pending callbacks
	 * @throws UnsupportedOperationException if this object is locked
	 */
	protected void commitChanges() {
		// Setters call this before assigning, so a locked object refuses the change with its state
		// untouched.
		if (locked) 
			throw new UnsupportedOperationException();
		if (parent != null && parent.hasPending()) {
			// getValue() must yield a Waitable or this cast throws; it is locked before firing.
			// Without a parent or pending callbacks nothing is fired.
			Waitable value = (Waitable) getValue();
			value.signal();
			parent.fire(value);
		}
	}

}
