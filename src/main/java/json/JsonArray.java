/*
 * Represents a JSON array as a java.util.List of JsonValue items, and parses one from a
 * JsonReader. The List methods forward to an internal list that may be null. Reads treat a null
 * list as empty, while the adding methods, clear and listIterator create an empty list first.
 * Index-based getItem, setItem and removeItem throw IndexOutOfBoundsException on a null list.
 * parseArray builds the array by calling JsonValue.parseValue for each element.
 */
package json;

import iterators.EmptyIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class JsonArray extends JsonValue implements List
{
/**
 * List elements must be JsonValue instances; any other object fails the cast with
 * ClassCastException.
 */
@Override
public void add(int index, Object element) {insertItem(index, (JsonValue) element);}

@Override
public boolean add(Object o) {return addItem((JsonValue) o);}

@Override
public Object get(int index) {return getItem(index);}

@Override
public Object remove(int index) {return removeItem(index);}

@Override
public Object set(int index, Object element) {return setItem(index, (JsonValue) element);}

public JsonArray() {items = new ArrayList();}
public JsonArray(Collection items)
{
	// The collection is copied into a new ArrayList. A null collection leaves items null, and
	// toString then prints "null".
	this.items = items == null ? null : new ArrayList(items);
}

@Override
public boolean isValid() {return items == null;}

public boolean addItem(JsonValue value) {
	
	if (items == null) items = new ArrayList();
	return items.add(value);
}

public void insertItem(int index, JsonValue value) {
	
	if (items == null) items = new ArrayList();
	items.add(index, value);
}

public boolean addAll(Collection collection) {
	
	if (items == null) items = new ArrayList();
	return items.addAll(collection);
}

public boolean addAll(int index, Collection collection) {
	
	if (items == null) items = new ArrayList();
	return items.addAll(index, collection);
}

@Override
public void clear() {
	
	if (items == null) items = new ArrayList();
	items.clear();
}

@Override
public boolean contains(Object o) {
	return items != null && items.contains(o);
}

@Override
public boolean containsAll(Collection c) {
	return items != null && items.containsAll(c);
}

public JsonValue getItem(int index) {
	
	// A null list has no valid index, so every index is out of range, as for an empty list.
	if (items == null) throw new IndexOutOfBoundsException();
	return (JsonValue) items.get(index);
}

@Override
public int indexOf(Object o) {
	return items == null ? -1 : items.indexOf(o);
}

@Override
public boolean isEmpty() {
	return items == null || items.isEmpty();
}

@Override
public Iterator iterator() {
	return items == null ? new EmptyIterator() : items.iterator();
}

@Override
public int lastIndexOf(Object o) {
	return items == null ? -1 : items.lastIndexOf(o);
}

@Override
public ListIterator listIterator() {
	
	// The list is created so that elements added through the returned iterator are kept in this
	// array.
	if (items == null) items = new ArrayList();
	return items.listIterator();
}

@Override
public ListIterator listIterator(int index) {
	
	if (items == null) items = new ArrayList();
	return items.listIterator(index);
}

@Override
public boolean remove(Object o) {
	return items == null ? false : items.remove(o);
}

public JsonValue removeItem(int index) {
	
	if (items == null) throw new IndexOutOfBoundsException();
	return (JsonValue) items.remove(index);
}

@Override
public boolean removeAll(Collection c) {
	return items == null ? false : items.removeAll(c);
}

@Override
public boolean retainAll(Collection c) {
	return items == null ? false : items.retainAll(c);
}

public JsonValue setItem(int index, JsonValue value) {
	
	if (items == null) throw new IndexOutOfBoundsException();
	return (JsonValue) items.set(index, value);
}
@Override
public int size() {
	return items == null ? 0 : items.size();
}

@Override
public List subList(int fromIndex, int toIndex) {
	
	List list = null;
	// With a null list only the empty range 0..0 is allowed, and it returns a new detached list.
	// Otherwise the result is a live view of items.
	if (items == null)
	{
		if (fromIndex == 0 && toIndex == 0) list = new ArrayList();
		else throw new IndexOutOfBoundsException();
	}
	else list = items.subList(fromIndex, toIndex);
	
	return list;
}

@Override
public Object[] toArray() {
	return items == null ? new Object[0] : items.toArray();
}

@Override
public Object[] toArray(Object[] a) {
	// With a null list, an empty ArrayList applies the usual toArray(a) contract to the caller's
	// array.
	return items == null ? new ArrayList().toArray(a) : items.toArray(a);
}

@Override
public String toString() {

	String ret;
	if (items == null) ret = "null";
	else
	{
		StringBuilder sb = new StringBuilder();
		sb.append('[');

		boolean first = true;
		// addAll does not check element types, so a non-JsonValue entry fails here with
		// ClassCastException.
		for (JsonValue jsonValue : (List<JsonValue>) items)
		{
			if (first) first = false;
			else sb.append(',');
			sb.append(jsonValue.toString());
		}
		sb.append(']');
		ret = sb.toString();
	}

	return ret;
}

// =============================== STATIC METHODS ================================

static JsonArray parseArray(JsonReader reader) throws JsonParseException {
	
	// A missing character, or anything other than '[', is a parse error.
	Character ch = reader.nextChar(true);
	if (ch == null || ch != '[')
		throw new JsonParseException("JSONArray", reader);
	
	JsonArray arr = new JsonArray();
	
	ch = reader.nextChar(true);
	if (ch == null)
		throw new JsonParseException("JSONArray", reader);
	else if (ch != ']')
	{
		// The character was consumed only to test for ']', so it is pushed back for parseValue to
		// read. For "[1,2]": '1' is pushed back and parsed, ',' continues the loop, '2' is parsed
		// and ']' ends it, giving two items.
		reader.pushBack();
		
		while (true)
		{
			arr.addItem(JsonValue.parseValue(reader));
	
			ch = reader.nextChar(true);
			if (ch == null)
				throw new JsonParseException("JSONArray", reader);
			else if (ch == ']')
				break;
			else if (ch != ',')
				throw new JsonParseException("JSONArray", reader);
		}
	}

	return arr;
}

private List items;
}
