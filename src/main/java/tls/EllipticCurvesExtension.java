/*
 * Hello extension listing supported named groups as an enum set. getData writes a two-byte byte
 * count followed by two identifier bytes per group, and parse reads that body back through
 * NamedGroup.readList.
 */
package tls;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

class EllipticCurvesExtension extends HelloExtension {
	public final Set<NamedGroup> curves;

	/**
	 * Duplicate arguments collapse because the curves are stored in a set.
	 */
	public EllipticCurvesExtension(NamedGroup... curves) {
		super(ExtensionType.ELLIPTIC_CURVES);
		this.curves = EnumSet.noneOf(NamedGroup.class);
		for (NamedGroup curve : curves) this.curves.add(curve);
	}

	public EllipticCurvesExtension(Iterable<NamedGroup> curves) {
		super(ExtensionType.ELLIPTIC_CURVES);
		if (curves instanceof Collection<?>) {
			this.curves = EnumSet.copyOf((Collection<NamedGroup>) curves);
		} else {
			this.curves = EnumSet.noneOf(NamedGroup.class);
			for (NamedGroup curve : curves) this.curves.add(curve);
		}
	}

	public byte[] getData() {
		// The prefix counts bytes, not entries: three curves give 6.
		final int count = curves.size() * 2;
		byte[] buffer = new byte[count + 2];
		buffer[0] = (byte)(count >> 8);
		buffer[1] = (byte)count;
		int index = 2;
		// EnumSet iteration follows declaration order, so the wire order is fixed by the enum, not
		// by insertion.
		for (NamedGroup curve : curves) {
			buffer[index++] = curve.idHigh;
			buffer[index++] = curve.idLow;
		}
		return buffer;
	}

	public int getLength() {
		// Four header bytes, two length bytes and two bytes per curve; three curves give 12.
		return (curves.size() * 2) + 6;
	}

	/// @param data array to be parsed
	/// @param offset data position of the extension body, immediately after its length
	public static EllipticCurvesExtension parse(byte[] data, int offset, int length) {
		EllipticCurvesExtension extension = null;
		int count = ((data[offset++] & 255) << 8) + (data[offset++] & 255);
		// The byte count plus its two-byte prefix must exactly fill the body.
		if ((count + 2) == length) {
			extension = new EllipticCurvesExtension(NamedGroup.readList(data, offset, count));
		}
		return extension;
	}
}
