/*
 * Holds a reassignable range of a byte array and compares it by content, following the same cases
 * as ByteSlice. Because the fields are public and mutable, one object can be pointed at new data
 * between calls. equals always reads the current fields. hashCode notices only a new array, offset
 * or length, not writes into an unchanged range.
 */
package bytes;

import java.lang.ref.WeakReference;

/**
 * Like {@link ByteSlice}, but with changeable fields. The hash is cached together
 * with a WeakReference to the array, the offset and the length it was calculated on,
 * and is recalculated in {@link #hashCode()} when any of them differ.
 */
public class CachedByteSlice
{
public byte[] bytes;
public int offset;
public int length;

@Override
public boolean equals(Object o) {
		
	boolean equals = true;

	if (o instanceof CachedByteSlice)
	{
		if (o == this)
			return true;
		CachedByteSlice other = (CachedByteSlice) o;

		// A different length means unequal. The same offset and the same array count as equal
		// without a scan, and every other case compares byte by byte.
		if (other.length != this.length)
			equals = false;
		else if (other.offset != this.offset)
		{
			int index = offset;
			int otherIndex = other.offset;
			int end = offset + length;
			while (index < end)
			{
				if (other.bytes[otherIndex++] != bytes[index++])
					return false;
			}
		}
		else if (other.bytes != bytes)
		{
			int index = offset;
			int end = offset + length;
			while (index < end)
			{
				if (other.bytes[index] != bytes[index])
					return false;
				index++;
			}
		}
	}
	else if (o instanceof ByteSlice)
	{
		ByteSlice other = (ByteSlice) o;

		if (other.length != this.length)
			equals = false;
		else if (other.offset != this.offset)
		{
			int index = offset;
			int otherIndex = other.offset;
			int end = offset + length;
			while (index < end)
			{
				if (other.bytes[otherIndex++] != bytes[index++])
					return false;
			}
		}
		else if (other.bytes != bytes)
		{
			int index = offset;
			int end = offset + length;
			while (index < end)
			{
				if (other.bytes[index] != bytes[index])
					return false;
				index++;
			}
		}
	}
	else if (o instanceof byte[])
	{
		byte[] otherBytes = (byte[]) o;
		// A plain array matches only if its whole length equals this range. For example, length 3
		// at offset 4 compares bytes[4..6] with otherBytes[0..2].
		if (otherBytes.length != this.length)
			equals = false;
		else if (otherBytes != bytes || offset != 0 || length != bytes.length)
		{
			int index = offset;
			int end = offset + length;
			int otherIndex = 0;
			while (index < end)
			{
				if (bytes[index++] != otherBytes[otherIndex++])
					return false;
			}
		}
	}
	else
		equals = false;

	return equals;
}
	
@Override
public int hashCode() {
        
	// cachedHash is null until the first call, which forces a first computation even while bytes
	// is still null and offset and length are zero. In that case the loop is skipped and the hash
	// is 1.
	if (cachedOffset != offset || cachedLength != length
		|| cacheRef.get() != bytes || cachedHash == null)
	{
		int h = 1;
		int end = offset + length;
		for (int i = offset; i < end; i++)
			h = (h * 31) + bytes[i];

		// The weak reference lets an array the fields no longer point to be collected. The
		// identity check still works because a cleared reference returns null, which differs from
		// any non-null bytes.
		cacheRef = new WeakReference(bytes);
		cachedOffset = offset;
		cachedLength = length;
		cachedHash = h;
		return h;
	}
	else
	{
		return cachedHash;
	}
}
	
private WeakReference cacheRef = new WeakReference(null);
private int cachedOffset;
private int cachedLength;
private Integer cachedHash;
}
