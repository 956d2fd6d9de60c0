/*
 * Represents a JSON object as a java.util.Map from String keys to JsonValue values, backed by a
 * HashMap that may be null. Reads treat a null map as empty, while clear, entrySet, keySet,
 * putValue and putAll create an empty map first. toString escapes keys through JsonString.escape
 * and writes entries in HashMap iteration order. parseObject reads key, colon and value groups
 * until the closing brace.
 */
package json;

import collections.EmptyCollection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class JsonObject extends JsonValue implements Map
{
@Override
public Object get(Object key) {return getValue(key);}

/**
 * Keys must be Strings and values JsonValue instances; anything else fails the cast with
 * ClassCastException.
 */
@Override
public Object put(Object key, Object value) {return putValue((String) key, (JsonValue) value);}

@Override
public Object remove(Object key) {return removeValue(key);}

public JsonObject() {map = new HashMap();}
public JsonObject(Map map) {
	// The map is copied into a new HashMap. A null map keeps the object printing as "null".
	this.map = map == null ? null : new HashMap(map);
}

@Override
public boolean isTrue() {return true;}

@Override
public boolean isValid() {return map == null;}

public void clear() {
  	
	if (map == null) map = new HashMap();
  	map.clear();
}

public boolean containsKey(Object key) {
	return this.map == null ? false : this.map.containsKey(key);
}

public boolean containsValue(Object value) {
	return map == null ? false : map.containsValue(value);
}

public Set entrySet() {
  	
	// The map is created here so that the returned set is a live view of later changes.
	if (map == null) map = new HashMap();
  	return map.entrySet();
}

public JsonValue getValue(Object key) {
	
	return map == null ? null : (JsonValue) map.get(key);
}

public boolean isEmpty() {
	return map == null || map.isEmpty();
}

public Set keySet() {
  	
	if (map == null) map = new HashMap();
  	return map.keySet();
}

public JsonValue putValue(String key, JsonValue value) {
  	
	if (map == null) map = new HashMap();
  	return (JsonValue) map.put(key, value);
}

public void putAll(Map t) {
  	
	if (map == null) map = new HashMap();
  	map.putAll(t);
}

public JsonValue removeValue(Object key) {
  	
	return map == null ? null : (JsonValue) map.remove(key);
}

public int size() {
	return map == null ? 0 : map.size();
}

public Collection values() {
	// With a null map this returns an EmptyCollection without creating the map, so the result does
	// not reflect later puts.
	return map == null ? new EmptyCollection() : map.values();
}

@Override
public String toString()
{
	String ret;
	if (map == null) ret = "null";
	else
	{
		StringBuilder sb = new StringBuilder();
		sb.append('{');

		boolean first = true;
		Entry entry;
		// The key order comes from HashMap, so it can differ from the parsed input order.
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext())
		{
			entry = (Entry) iter.next();
			if (first) first = false;
			else sb.append(',');
			sb.append('"');
			sb.append(JsonString.escape((String) entry.getKey()));
			sb.append("\":");
			sb.append(((JsonValue) entry.getValue()).toString());
		}
		sb.append('}');
		ret = sb.toString();
	}

	return ret;
}

// ================================= STATIC METHODS ================================

static JsonObject parseObject(JsonReader reader) throws JsonParseException {

	Character ch = reader.nextChar(true);
	if (ch != '{')
		throw new JsonParseException("JSONDictionary", reader);

	JsonObject obj = new JsonObject();

	ch = reader.nextChar(true);
	if (ch == null)
		throw new JsonParseException("JSONArray", reader);
	else if (ch != '}')
	{
		// The character was read only to test for '}', so it is pushed back for JsonString.parse
		// to read as the key's opening quote.
		reader.pushBack();

		while (true)
		{
			String key = (String) JsonString.parse(reader).value;

			ch = reader.nextChar(true);
			if (ch == null || ch != ':')
				throw new JsonParseException("JSONDictionary", reader);

			JsonValue value = JsonValue.parseValue(reader);

			// A repeated key replaces the earlier value, so {"a":1,"a":2} keeps 2.
			obj.putValue(key, value);

			ch = reader.nextChar(true);
			if (ch == null)
				throw new JsonParseException("JSONArray", reader);
			else if (ch == '}')
				break;
			else if (ch != ',')
				throw new JsonParseException("JSONDictionary", reader);
		}
	}

	return obj;
}

private Map map;
}
