/*
 * HashMap that calls beforeChange before, and afterChange after, each clear, put, putAll and
 * remove; subclasses implement both hooks. If the HashMap operation throws, beforeChange has
 * already run but afterChange is not called.
 */
package observable;

import java.util.HashMap;
import java.util.Map;

public abstract class NotifyingHashMap extends HashMap
{
public NotifyingHashMap() {super();}
public NotifyingHashMap(Map m) {super(m);}

public void clear() {
	
	beforeChange();
	super.clear();
	afterChange();
}

public Object put(Object key, Object value) {
	
	beforeChange();
	Object ret = super.put(key, value);
	afterChange();
	
	return ret;
}

public void putAll(Map t) {
	
	beforeChange();
	super.putAll(t);
	afterChange();
}

public Object remove(Object key) {
	
	beforeChange();
	Object ret = super.remove(key);
	afterChange();
	
	return ret;
}

protected abstract void beforeChange();
protected abstract void afterChange();
}
