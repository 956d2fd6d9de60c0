package util.misc;

/**
 * Design pattern for any class which instantiates new objects upon request.
 */
public interface Factory {
	/**
	 * Each call is meant to return a newly made object.
	 */
	Object create();
}
