package util.misc;

import java.util.ArrayList;

/**
 * A {@link Factory} for creating {@link ArrayList}s
 */
public class ArrayListFactory implements Factory {

	/**
	 * Returns a new, empty list on every call, never a shared one.
	 */
	@Override
	public Object create() {
		return newList();
	}

	public ArrayList newList() {
		return new ArrayList<>();
	}
}
