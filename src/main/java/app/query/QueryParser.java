/*
 * Splits a query string into a map from each name to a list of its values. It scans once,
 * switching between name and value mode at each '=' and '&'. Names pass through the chosen
 * Transform, while values are kept as written, without decoding. For example "a=1&a=2&b" gives
 * {a=[1, 2], b=[]}.
 */
package app.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* Maps the query name to a list of values that carry the value delimited by "=" begin and "&" end
* 
*/
public class QueryParser {

	// null returns new Map - transform = NONE
	public static Map parse(String query, Transform transform) {
		// The map holds String keys and List values; a null query returns it empty.
		Map map = new HashMap();
		if (query != null) {
			if (transform == null)
				transform = Transform.NONE;
			int start = 0, i = 0;
			boolean name = true;
			String key = "";
			while (i < query.length()) {
				switch (query.charAt(i)) {
				case '=':
					// In value mode an '=' is ignored, so "a=b=c" stores "b=c" under a.
					if (name) {
						// An empty name, as in "=x", leaves key at the "" set by the last reset.
						if (i > start) {
							key = query.substring(start, i);
							switch (transform) {
							case TRIM_TO_UPPER_CASE:
								// Upper-cases before trimming.
								key = key.toUpperCase().trim();
								break;
							case TRIM_TO_LOWER_CASE:
								key = key.toLowerCase().trim();
								break;
							case TRIM:
								key = key.trim();
								break;
							case TO_UPPER_CASE:
								key = key.toUpperCase();
								break;
							case TO_LOWER_CASE:
								key = key.toLowerCase();
								break;
							default:
								break;
							}
						}
						name = false;
						start = i + 1;
					}
					break;
				case '&':
					if (name) {
						if (i > start) {
							key = query.substring(start, i);
							switch (transform) {
							case TRIM_TO_UPPER_CASE:
								key = key.toUpperCase().trim();
								break;
							case TRIM_TO_LOWER_CASE:
								key = key.toLowerCase().trim();
								break;
							case TRIM:
								key = key.trim();
								break;
							case TO_UPPER_CASE:
								key = key.toUpperCase();
								break;
							case TO_LOWER_CASE:
								key = key.toLowerCase();
								break;
							default:
								break;
							}
						}
						// A name without '=' still gets an entry with an empty list, and an
						// existing list is kept.
						if (!map.containsKey(key)) {
							map.put(key, new ArrayList());
						}
					} else {
						// Repeated names append to one list; an empty value, as in "a=&", adds "".
						List values = (List) map.get(key);
						if (values == null) {
							values = new ArrayList();
							map.put(key, values);
						}
						values.add(query.substring(start, i));
						name = true;
					}
					start = i + 1;
					// Reset so that the next pair starts with an empty name.
					key = "";
					break;
				}
				i++;
			}
			// The tail after the last '&' is handled like a final '&', except that a trailing "a="
			// adds no empty value.
			if (name) {
				if (start < query.length()) {
					key = query.substring(start);
					switch (transform) {
					case TRIM_TO_UPPER_CASE:
						key = key.toUpperCase().trim();
						break;
					case TRIM_TO_LOWER_CASE:
						key = key.toLowerCase().trim();
						break;
					case TRIM:
						key = key.trim();
						break;
					case TO_UPPER_CASE:
						key = key.toUpperCase();
						break;
					case TO_LOWER_CASE:
						key = key.toLowerCase();
						break;
					default:
						break;
					}
				}
				if (!map.containsKey(key))
					map.put(key, new ArrayList());
			} else {
				List values = (List) map.get(key);
				if (values == null) {
					values = new ArrayList();
					map.put(key, values);
				}
				if (start < query.length())
					values.add(query.substring(start));
			}
		}
		return map;
	}

}
