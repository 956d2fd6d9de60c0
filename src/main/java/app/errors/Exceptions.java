/*
 * Rethrows any throwable, checked ones included, unchanged and without a throws clause, by casting
 * through an erased type parameter.
 */
package app.errors;

/** 	Throws checked exceptions without declaring them.
 */
public class Exceptions {

	/** SNEAKY THROWS */
	
	public static Object sneakyThrow(Throwable t) {
		throwUnchecked(t);
		return null;
	}

	private static void throwUnchecked(Throwable t) { throw Exceptions.<RuntimeException>rethrow(t); }
	
	@SuppressWarnings("all")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T)t;
	}
}
