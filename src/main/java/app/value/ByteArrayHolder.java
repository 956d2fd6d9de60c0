/*
 * Holds a byte array with a lock flag inherited from LockableBase. It prints as a bracketed
 * decimal list and compares by content, for objects of the same runtime class only.
 */
package app.value;

import app.tracking.LockableBase;

import providers.Checkable;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Implements: a lockable byte array that is {@link Serializable} and {@link Checkable}
 * 
 */
public abstract class ByteArrayHolder extends LockableBase implements Checkable, Serializable {

	/**
	 * Stored by reference, since the setter and getter pass it on without copying.
	 */
	private byte[] bytes = null;
	
	// Getter
	
	public byte[] getBytes() {
		return bytes;
	}
	
	// Checkable
	
	@Override
	public boolean isValid() {
		return bytes == null;
	}

	// Setter
	
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	// misc ---------------------------------------------------------------------------------------
	
	@Override
	public String toString() {
		if (bytes != null) {
			StringBuilder b = new StringBuilder();
			// A locked holder gets the "[ò] " prefix, so {1, -2} prints "[ò] [1, -2]".
			b.append(isReady() ? "[ò] " : "").append('[');
			boolean first = true;
			for (byte i : bytes) {
				if (first)
					first = false;
				else
					b.append(", ");
				b.append(i + "");
			}
			b.append(']');
			return b.toString();
		} else
			return isReady() ? "[ò] null" : "null";
	}

	@Override
	public int hashCode() {
		// Arrays.hashCode gives 0 for null, consistent with equals treating two null arrays as
		// equal.
		return Arrays.hashCode(bytes);
	}

	@Override
	public boolean equals(Object obj) {
		boolean equal;
		
		if (this == obj)
			equal = true;
		else if (obj == null || getClass() != obj.getClass())
			equal = false;
		else {
			ByteArrayHolder other = (ByteArrayHolder) obj;
			equal = Arrays.equals(bytes, other.bytes);
		}
		
		return equal;
	}

}
