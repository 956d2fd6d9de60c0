package app.value;

/**
 * Implements: A {@link Checkable}, {@link Serializable}, {@link Comparable} value holder
 *     <ul>
 *     <li>transparent value access for inheriting classes
 *     <li>dirty/diff check for setter
 *     <li>default Integer value 0
 *     </ul>
 */
public abstract class IntegerHolder extends ComparableHolder {

	public IntegerHolder() { super(); }
	public IntegerHolder(Integer i) { super(i); }
	
	// Getter
	
	public int getIntValue() {
		// isValid() is true for a null value, which therefore reads as 0.
		return isValid() ? 0 : ((Integer) getValue()).intValue();
	}
}
