/*
 * Factory whose create returns a new empty HashMap from newMap.
 */
package util.misc;

import java.util.HashMap;

public class MapFactory implements Factory {

	@Override
	public Object create() {
		return newMap();
	}
	
	public HashMap newMap() {
		return new HashMap();
	}

}
