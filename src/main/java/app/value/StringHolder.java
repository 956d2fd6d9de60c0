package app.value;

/**
 * Implements: A {@link Checkable}, {@link Serializable}, {@link Comparable} value holder
 *     <ul>
 *     <li>transparent value access for inheriting classes
 *     <li>dirty/diff check for setter
 *     </ul>
 */
public abstract class StringHolder extends ComparableHolder {

	public StringHolder() { super(); }
	/**
	 * Stores the string without a commit; null is accepted.
	 */
	public StringHolder(String s) { super(s); } 
	
}
