package amf;

import app.utf8.Utf8Codec;
import holder.Cell;
import util.misc.UnsupportedTypeException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Value encoder/decoder using the type codes of AMF0.
 * <p>
 * Current type codes defined here are:
 * <ul>
 *     <li><code>0</code> 8 Bytes: IEEE binary64 double value, big-endian</li>
 *     <li><code>1</code> 1 byte, zero for false, else true</li>
 *     <li><code>2</code> 2-byte size, UTF-8 string </li>
 *     <li><code>3</code> map of entries (2-byte key size, UTF-8 key, value), ended by an empty key and the end code</li>
 *     <li><code>5</code> No more bytes, null value</li>
 *     <li><code>6</code> No more bytes, value is not set (undefined)</li>
 *     <li><code>7</code> 2-byte index value</li>
 *     <li><code>8</code> 4-byte entry count, {@link ValueMap} entries, ended by an empty key and the end code</li>
 *     <li><code>9</code> end code of maps</li>
 *     <li><code>a</code> 4-byte array length -> array</li>
 * </ul>
 */
public class ValueCodec {

	/**
	 * Singleton marker object for the undefined value.
	 */
	public static final Object UNDEFINED = new Object();

	/**
	 * To be used internally to simulate the end byte in maps.
	 */
	private static final Object END = new Object();

	/**
	 * Decodes binary data to a sequence of values.
	 * 
	 * @param data input buffer
	 * @param ofs start offset
	 * @param len input size
	 * @return decoded values, or null on not enough data or bad format
	 */
	public static Object[] decode(byte[] data, int ofs, int len) {
		int n;
		List<Object> result;
		Cell value;
		
		result = new ArrayList<Object>();
		value = new Cell();

		// Values follow each other with no count, and decoding stops when the input is used up.
		// One undecodable value makes the whole result null, and empty input gives an empty array.
		while (len > 0) {
			n = decodeValue(value, data, ofs, len);
			if (n < 0) {
				return null;
			}
			ofs += n;
			len -= n;
			result.add(value.value);
		}

		return result.toArray();
	}

	/**
	 * Decodes a single value.
	 * 
	 * @param dest output cell
	 * @param data input buffer
	 * @param ofs start offset
	 * @param len available bytes
	 * @return consumed size, or -1 on not enough data or bad format
	 */
	private static int decodeValue(Cell dest, byte[] data, int ofs, int len)  {
		int lo, hi;
		long l;
		int b;
		int i, j, n;
		int start;
		String key;
		Map<String,Object> map;
		ValueMap vm;
		Object[] a;

		// Need type code
		if (len < 1) {
			return -1;
		}
		// The type code is read as a signed byte, so codes 0x80 and above fall through to default.
		b = data[ofs++];
		len--;
		start = ofs;
		
		// How to decode depends on type code
		switch (b) {
		case 0:
			if (len < 8) {
				return -1;
			}
			// Special, direct-mapped IEEE double
			l = ((long) (data[ofs++] & 255)) << 56;
			l += ((long) (data[ofs++] & 255)) << 48;
			l += ((long) (data[ofs++] & 255)) << 40;
			l += ((long) (data[ofs++] & 255)) << 32;
			l += ((long) (data[ofs++] & 255)) << 24;
			l += ((long) (data[ofs++] & 255)) << 16;
			l += ((long) (data[ofs++] & 255)) << 8;
			l += ((long) (data[ofs++] & 255));
			dest.value = Double.longBitsToDouble(l);
			// The size is the type code plus 8 bytes.
			return 9;
		case 1:
			if (len < 1) {
				return -1;
			}
			n = data[ofs++];
			// Any non-zero byte reads as true.
			dest.value = !(n == 0);
			return 2;
		case 2:
			if (len < 2) {
				return -1;
			}
			hi = (data[ofs++] & 255) << 8;
			lo = data[ofs++] & 255;
			n = hi + lo;
			len -= 2;
			if (len < n) {
				return -1;
			}
			dest.value = (n > 0) ? Utf8Codec.decode(data, ofs, n) : "";
			// The size is the type code, the 2-byte length and n UTF-8 bytes.
			return 3 + n;
		case 3:
			map = new LinkedHashMap<String, Object>();
			n = ofs;
			while (len >= 2) {
				hi = (data[ofs++] & 255) << 8;
				lo = data[ofs++] & 255;
				j = hi + lo;
				len -= 2;
				if (len < j) {
					return -1;
				}
				key = (j > 0) ? Utf8Codec.decode(data, ofs, j) : "";
				ofs += j;
				len -= j;
				// Nested values write into the same cell, so each value is taken from dest before
				// the next decode overwrites it.
				i = decodeValue(dest, data, ofs, len);
				if (i < 0) {
					return -1;
				}
				ofs += i;
				len -= i;
				if (dest.value == END) {
					if (key.length() > 0) {
						// End code must follow an empty key
						return -1;
					}
					dest.value = map;
					// Here n is the offset just after the type code, so ofs - n plus one for the
					// type code gives the total size.
					return ofs - n + 1;
				}
				// A repeated key replaces the earlier value but keeps its first position.
				map.put(key, dest.value);
			}
			// The input ran out before the empty key and end code.
			return -1;
		case 5:
			dest.value = null;
			return 1;
		case 6:
			dest.value = UNDEFINED;
			return 1;
		case 7:
			if (len < 2) {
				return -1;
			}
			hi = (data[ofs++] & 255) << 8;
			lo = data[ofs++] & 255;
			n = hi + lo;
			dest.value = new ShortIndex(n);
			return 3;
		case 8:
			if (len < 4) {
				return -1;
			}
			hi = (data[ofs++] & 255) << 24;
			j = (data[ofs++] & 255) << 16;
			hi += j;
			j = (data[ofs++] & 255) << 8;
			hi += j;
			lo = data[ofs++] & 255;
			n = hi + lo;
			len -= 4;
			// The count is read as a signed int, so a set top bit gives a negative count, which is
			// rejected here.
			if (n < 0) {
				return -1;
			}
			vm = new ValueMap();
			while (n > 0) {
				if (len < 2) {
					return -1;
				}
				hi = (data[ofs++] & 255) << 8;
				lo = data[ofs++] & 255;
				j = hi + lo;
				len -= 2;
				if (len < j) {
					return -1;
				}
				key = (j > 0) ? Utf8Codec.decode(data, ofs, j) : "";
				ofs += j;
				len -= j;
				i = decodeValue(dest, data, ofs, len);
				if (i < 0) {
					return -1;
				}
				vm.add(key, dest.value);
				ofs += i;
				len -= i;
				--n;
			}
			if (len < 3) {
				return -1;
			}
			// Expect empty key and end code
			if (data[ofs] != 0 || data[ofs + 1] != 0 || data[ofs + 2] != 9) {
				return -1;
			}
			dest.value = vm;
			// start is just past the type code, so ofs - start covers the count and the entries.
			// The 3 end-marker bytes and the type code add 4.
			return ofs - start + 4;
		case 9:
			dest.value = END;
			return 1;
		case 10:
			if (len < 4) {
				return -1;
			}
			hi = (data[ofs++] & 255) << 24;
			j = (data[ofs++] & 255) << 16;
			hi += j;
			j = (data[ofs++] & 255) << 8;
			hi += j;
			lo = data[ofs++] & 255;
			n = hi + lo;
			len -= 4;
			// Every element takes at least its type code byte
			if (n < 0 || n > len) {
				return -1;
			}
			a = new Object[n];
			for (i = 0; i < a.length; i++) {
				j = decodeValue(dest, data, ofs, len);
				if (j < 0) {
					return -1;
				}
				a[i] = dest.value;
				ofs += j;
				len -= j;
			}
			dest.value = a;
			// The extra one is for the type code.
			return ofs - start + 1;
		default:
			return -1;
		}
	}

	/**
	 * Encodes an array of input objects.
	 * 
	 * @param values values to encode
	 * @return encoded data, or null if unsupported object was in values
	 */
	public static byte[] encode(Object[] values) {
		int n;
		byte[] result;
		int ofs;

		// Determine size and fail if unsupported object
		n = measure(values);
		if (n < 0) {
			return null;
		}
		// measure counts the top level as an array and adds a 5-byte header of type code and
		// count, which is not written here. For example, {true} measures 7 and the buffer gets 2.
		n -= 5;
		result = new byte[n];

		// Serialize
		ofs = 0;
		for (Object value : values) {
			ofs = encodeValue(value, result, ofs);
		}

		return result;
	}

	private static int encodeValue(Object v, byte[] dest, int ofs) {
		int n;
		long l;
		Object[] array;
		int countOfs;

		if (v instanceof Number) {
			dest[ofs++] = 0;
	
			// Every Number is stored as a double, so integers decode back as Double and longs
			// beyond 2^53 lose precision.
			l = Double.doubleToLongBits(((Number) v).doubleValue());
			dest[ofs++] = (byte) (l >> 56);
			dest[ofs++] = (byte) (l >> 48);
			dest[ofs++] = (byte) (l >> 40);
			dest[ofs++] = (byte) (l >> 32);
			dest[ofs++] = (byte) (l >> 24);
			dest[ofs++] = (byte) (l >> 16);
			dest[ofs++] = (byte) (l >> 8);
			dest[ofs++] = (byte) l;

			return ofs;
		}
		else if (v instanceof Boolean) {
			dest[ofs++] = 1;
	
			dest[ofs++] = (!(boolean) v) ? (byte) 0 : (byte) 1;
	
			return ofs;
		}
		else if (v instanceof String) {
			// The text is written first, 3 bytes ahead, because the length header before it needs
			// the UTF-8 byte count. measure has already limited that count to 65535.
			n = Utf8Codec.encodeInto((String) v, dest, ofs + 3, ((String) v).length() * 4);
			dest[ofs++] = 2;
			dest[ofs++] = (byte) (n >> 8);
			dest[ofs++] = (byte) n;
			ofs += n;

			return ofs;
		}
		else if (v instanceof Map<?,?>) {
			dest[ofs++] = 3;
			for (Map.Entry<?,?> e : ((Map<?,?>) v).entrySet()) {
				// The key cast relies on measure having rejected non-String keys before any byte
				// is written.
				n = Utf8Codec.encodeInto((String) e.getKey(), dest, ofs + 2, ((String) e.getKey()).length() * 4);
				dest[ofs++] = (byte) (n >> 8);
				dest[ofs++] = (byte) n;
				ofs += n;
				ofs = encodeValue(e.getValue(), dest, ofs);
			}
			// An empty key and end code 9 close the map. Together with the type code, these are
			// the 4 bytes measure starts from.
			dest[ofs++] = 0;
			dest[ofs++] = 0;
			dest[ofs++] = 9;

			return ofs;
		}
		else if (v == null) {
			dest[ofs++] = 5;

			return ofs;
		}
		else if (v == UNDEFINED) {
			dest[ofs++] = 6;

			return ofs;
		}
		else if (v instanceof ShortIndex) {
			dest[ofs++] = 7;
			dest[ofs++] = (byte) (((ShortIndex) v).value >> 8);
			dest[ofs++] = (byte) ((ShortIndex) v).value;

			return ofs;
		}
		else if (v instanceof ValueMap) {
			// The count is of the entries written: a repeated key is written once.
			n = ((ValueMap) v).entries().size();
			dest[ofs++] = 8;
			dest[ofs++] = (byte) (n >> 24);
			dest[ofs++] = (byte) (n >> 16);
			dest[ofs++] = (byte) (n >> 8);
			dest[ofs++] = (byte) n;
			for (Map.Entry<?,?> e : (Set<Map.Entry<?,?>>) ((ValueMap) v).entries()) {
				n = Utf8Codec.encodeInto((String) e.getKey(), dest, ofs + 2, ((String) e.getKey()).length() * 4);
				dest[ofs++] = (byte) (n >> 8);
				dest[ofs++] = (byte) n;
				ofs += n;
				ofs = encodeValue(e.getValue(), dest, ofs);
			}
			dest[ofs++] = 0;
			dest[ofs++] = 0;
			dest[ofs++] = 9;

			return ofs;
		}
		else if (v instanceof Object[]) {
			array = (Object[]) v;
			n = array.length;
			dest[ofs++] = 10;
			dest[ofs++] = (byte) (n >> 24);
			dest[ofs++] = (byte) (n >> 16);
			dest[ofs++] = (byte) (n >> 8);
			dest[ofs++] = (byte) n;
			for (Object e : array) {
				ofs = encodeValue(e, dest, ofs);
			}

			return ofs;
		}
		else if (v instanceof Iterable) {
			dest[ofs++] = 10;
			// Count is filled in after the elements
			countOfs = ofs;
			n = 0;
			ofs += 4;
			// The Iterable is walked here and again in measure, and both walks must yield the same
			// elements for the buffer size to hold.
			for (Object e : ((Iterable<?>) v)) {
				ofs = encodeValue(e, dest, ofs);
				n++;
			}
			dest[countOfs] = (byte) (n >> 24);
			dest[countOfs + 1] = (byte) (n >> 16);
			dest[countOfs + 2] = (byte) (n >> 8);
			dest[countOfs + 3] = (byte) n;

			return ofs;
		}
		else {
			// Error: unsupported value
			throw new UnsupportedTypeException();
		}
	}

	/**
	 * Returns the encoded size of v including its type code, or -1 if v or anything inside it
	 * cannot be encoded.
	 */
	private static int measure(Object v) {
		int result;
		int ul;

		// The default of 1 is the type code alone, which is all that null and UNDEFINED take.
		result = 1;
		if (v instanceof Number) {
			// Fixed storage as 64-bit double
			return 9;
		}
		else if (v instanceof Boolean) {
			return 2;
		}
		else if (v instanceof String) {
			ul = Utf8Codec.utf8Length((String) v);
			if (ul < 0) {
				// error encoding string
				return -1;
			}
			if (ul > 65535) {
				// UTF-8 string too long
				return -1;
			}
			result += 2 + ul;
			return result;
		}
		else if (v instanceof Map<?,?>) {
			result = 4;
			for (Map.Entry<?,?> e : ((Map<?,?>) v).entrySet()) {
				if (!(e.getKey() instanceof String)) {
					// Error: key not string
					return -1;
				}
				ul = Utf8Codec.utf8Length((String) e.getKey());
				if (ul < 0) {
					// Error: malformed string
					return -1;
				}
				if (ul > 65535) {
					// Error: too long UTF string
					return -1;
				}
				// This adds the 2-byte key length header.
				ul += 2;
				result += ul;
				ul = measure(e.getValue());
				if (ul < 0) {
					return -1;
				}
				result += ul;
			}
			return result;
		}
		else if (v == null || v == UNDEFINED) {
			// NULL or UNDEFINED
			return result;
		}
		else if (v instanceof ShortIndex) {
			result = 3;
			return result;
		}
		else if (v instanceof ValueMap) {
			// The starting size is the type code, the 4-byte count and the 3-byte end marker.
			result = 8;
			for (Map.Entry<?,?> e : (Set<Map.Entry<?,?>>) ((ValueMap) v).entries()) {
				if (!(e.getKey() instanceof String)) {
					// Error: key not string
					return -1;
				}
				ul = Utf8Codec.utf8Length((String) e.getKey());
				if (ul < 0) {
					// Error: malformed string
					return -1;
				}
				if (ul > 65535) {
					// Error: too long UTF string
					return -1;
				}
				ul += 2;
				result += ul;
				ul = measure(e.getValue());
				if (ul < 0) {
					return -1;
				}
				result += ul;
			}
			return result;
		}
		else if (v instanceof Object[]) {
			// The starting size is the type code and the 4-byte count.
			result = 5;
			for (Object e : (Object[]) v) {
				ul = measure(e);
				if (ul < 0) {
					return -1;
				}
				result += ul;
			}
			return result;
		}
		else if (v instanceof Iterable) {
			result = 5;
			for (Object e : ((Iterable<?>) v)) {
				ul = measure(e);
				if (ul < 0) {
					return -1;
				}
				result += ul;
			}
			return result;
		}
		else {
			// Error: object with no known encoding
			return -1;
		}
	}
}
