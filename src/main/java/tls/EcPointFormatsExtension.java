/*
 * Hello extension listing supported elliptic-curve point formats, each held once in an enum set.
 * getData writes a one-byte count followed by one code byte per format, and parse reads that body
 * back.
 */
package tls;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

class EcPointFormatsExtension extends HelloExtension {
	public final Set<ECPointFormat> formats;

	/**
	 * Duplicate arguments collapse because the formats are stored in a set.
	 */
	public EcPointFormatsExtension(ECPointFormat... formats) {
		super(ExtensionType.EC_POINT_FORMATS);
		this.formats = EnumSet.noneOf(ECPointFormat.class);
		for (ECPointFormat format : formats) this.formats.add(format);
	}

	public EcPointFormatsExtension(Iterable<ECPointFormat> formats) {
		super(ExtensionType.EC_POINT_FORMATS);
		if (formats instanceof Collection<?>) {
			this.formats = EnumSet.copyOf((Collection<ECPointFormat>) formats);
		} else {
			this.formats = EnumSet.noneOf(ECPointFormat.class);
			for (ECPointFormat format : formats) this.formats.add(format);
		}
	}

	public byte[] getData() {
		final int count = formats.size();
		byte[] buffer = new byte[count + 1];
		buffer[0] = (byte) count;
		int index = 1;
		// EnumSet iterates in declaration order, so formats are written in that order whatever
		// order they were added in.
		for (ECPointFormat format : formats) {
			buffer[index++] = format.code;
		}
		return buffer;
	}

	public int getLength() {
		// Four header bytes, one count byte and one byte per format; two formats give 7.
		return formats.size() + 5;
	}

	/// @param data array to be parsed
	/// @param offset data position of the extension body, immediately after its length
	public static EcPointFormatsExtension parse(byte[] data, int offset, int length) {
		EcPointFormatsExtension extension = null;
		int count = data[offset++] & 255;
		// The count byte plus the listed codes must fill the body exactly: a count of 2 needs a
		// length of 3.
		if ((count + 1) == length) {
			extension = new EcPointFormatsExtension(ECPointFormat.listFromBytes(data, offset, count));
		}
		return extension;
	}
}
