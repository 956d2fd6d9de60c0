package amf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A container type that keeps values both in insertion order and by property name.
 */
public class ValueMap {

	/**
	 * Values as index property list.
	 */
	private final List values;

	/**
	 * Values by key.
	 */
	private final Map byKey;

	/**
	 * Constructor.
	 */
	public ValueMap() {
		values = new ArrayList();

		byKey = new LinkedHashMap();
	}

	/**
	 * @return number of added values
	 */
	public int size() {
		return values.size();
	}

	/**
	 * Adds a new item to the end.
	 * 
	 * @param key new property key
	 * @param value new property value
	 * @return array index of added item
	 */
	public int add(String key, Object value) {
		values.add(value);
		
		// A repeated key adds to values and to size(), but in byKey it replaces the earlier value
		// and keeps its first position.
		byKey.put(key, value);

		return (values.size() - 1);
	}
	
	/**
	 * Returns the internal entry map for persistence.
	 * 
	 * @return entry map
	 */
	public Set entries() {
		// Entries come in order of each key's first insertion. The set is a live view of byKey.
		return byKey.entrySet();
	}

	/**
	 * Implements {@link Object#hashCode()}.
	 */
	@Override
	public int hashCode() {
		return byKey.hashCode();
	}

	/**
	 * Implements {@link Object#equals(Object)}.
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (!(other instanceof ValueMap)) {
			return false;
		}
		// Equality and hash use byKey only, so repeated adds and key order don't count. Two maps
		// with the same pairs in a different order are equal.
		return byKey.equals(((ValueMap) other).byKey);
	}

	/**
	 * Implements {@link Object#toString()}.
	 */
	@Override
	public String toString() {
		return byKey.toString();
	}
}
