/*
 * Views a range of a byte array and compares it by content rather than by identity. equals accepts
 * another ByteSlice, a CachedByteSlice or a plain byte array, and compares only the bytes inside
 * each range. hashCode walks the same range once and keeps the result.
 */
package bytes;

import java.lang.ref.WeakReference;

/**
 * A segment of an array of bytes
 */
public class ByteSlice
{
/**
 * The array is stored as given, not copied, so later writes into it show through the slice.
 */
public final byte[] bytes;
public final int offset;
public final int length;

public ByteSlice(byte[] bytes) {
	
	this.bytes = bytes;
	this.offset = 0;
	this.length = bytes.length;
}
    
public ByteSlice(byte[] bytes, int offset, int length) {
	
	this.bytes = bytes;
	this.offset = offset;
	this.length = length;
}
	
@Override
public boolean equals(Object o) {
		
	boolean equals = true;

	if (o instanceof ByteSlice)
	{
		if (o == this)
			return true;
		ByteSlice other = (ByteSlice) o;

		// Equal lengths with the same offset and the same array fall through every branch and stay
		// equal without any scan.
		if (other.length != this.length)
			equals = false;
		else if (other.offset != this.offset)
		{
			// With different offsets both ranges are walked side by side; offsets 2 and 5 with
			// length 3 compare bytes [2..4] with other.bytes [5..7].
			int index = offset;
			int otherIndex = other.offset;
			int end = this.offset + length;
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
	else if (o instanceof CachedByteSlice)
	{
		CachedByteSlice other = (CachedByteSlice) o;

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
		if (otherBytes.length != this.length) equals = false;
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
	{
		equals = false;
	}

	return equals;
}
	
@Override
public int hashCode() {
        
	// Uses the same formula as Arrays.hashCode over the range: bytes {1, 2} give 31+1=32, then
	// 32*31+2=994. The value is kept after the first call, so later writes into the array do not
	// change it.
	if (hash == null)
	{
		int h = 1;
		int end = offset + length;
		for (int i = offset; i < end; i++)
			h = h * 31 + bytes[i];

		this.hash = h;
	}
	return hash;
}
	
private Integer hash = null;

private WeakReference cacheRef = new WeakReference(null);
}
