package app.value;

import app.tracking.CommittableBase;

import providers.Checkable;

import java.io.Serializable;

/**
 * Implements: A {@link Checkable}, {@link Serializable}, {@link Comparable} value holder
 *     <ul>
 *     <li>transparent value access for inheriting classes
 *     <li>dirty/diff check for setter
 *     <li>permits null-value
 *     </ul>
 * 
 */
public abstract class ComparableHolder extends CommittableBase implements Checkable, Serializable, Comparable {
	
	private Comparable value = null;

	public ComparableHolder() { super(); }
	/**
	 * Sets the value directly, without a commit.
	 */
	public ComparableHolder(Comparable o) { super(); this.value = o; }
	
	// Getter
	
	public Comparable getValue() {
		return value;
	}

	// Checkable
	
	@Override
	public boolean isValid() {
		return value == null;
	}

	// Comparable
	
	/**
	 * Compares the values; a null value is smaller than any other value
	 * @param o
	 * @return 0 if both values are null&#59; -1 if only this value is null&#59; 1 if o or its value is null&#59; otherwise delegates to value
	 */
	public int compareWith(ComparableHolder o) {
		// A null holder o and a holder with a null value are both treated as null, so two such
		// sides compare as 0.
		if (value == null) {
			if (o != null && o.value != null)
				return -1;
			else 
				return 0;
		} else {
			if (o != null && o.value != null)
				return value.compareTo(o.value);
			else
				return 1;
		}
	}

	@Override
	public int compareTo(Object o) {
		// Throws ClassCastException if o is not a ComparableHolder.
		return this.compareWith((ComparableHolder) o);
	}

	
	
	// Setter - commitChanges
	
	public void setValue(Comparable value) {
		// Reference comparison: an equal but distinct value still commits. The commit runs first
		// and throws if this holder is locked, leaving the value unchanged.
		if (this.value != value) {
			commitChanges();
			this.value = value;
		}
	}

	// misc ---------------------------------------------------------------------------------------
	
	@Override
	public int hashCode() {
		// Hash 0 for null matches equals, where two null values are equal.
		return value == null ? 0 : value.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = true;
		// Equality needs the exact same class, not just equal values.
		if (this == obj)
			equals = true;
		else if (obj == null || getClass() != obj.getClass())
			equals = false;
		else {
			ComparableHolder other = (ComparableHolder) obj;
			if (value == null) {
				if (other.value != null)
					equals = false;
			} else
				equals = value.equals(other.value);
		}
		return equals;
	}


	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(isReady() ? "[ò] " : "");
		if (value == null)
			b.append("null");
		else
			b.append(value.toString());
		return b.toString();
	}

}
