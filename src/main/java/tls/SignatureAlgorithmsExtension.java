/*
 * Hello extension listing supported signature and hash algorithm pairs, each kept once as a
 * ConnectionKey in a set. getData writes a two-byte byte count followed by a hash byte and a
 * signature byte per pair, and parse reads that body back.
 */
package tls;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

class SignatureAlgorithmsExtension extends HelloExtension {
	/**
	 * A HashSet, so duplicates collapse and iteration order, hence wire order, is not fixed.
	 */
	public final Set<ConnectionKey> algorithms;

	public SignatureAlgorithmsExtension(ConnectionKey... algorithms) {
		super(ExtensionType.SIGNATURE_ALGORITHMS);
		this.algorithms = new HashSet<ConnectionKey>();
		for (ConnectionKey algorithm : algorithms) this.algorithms.add(algorithm);
	}

	public SignatureAlgorithmsExtension(Iterable<ConnectionKey> algorithms) {
		super(ExtensionType.SIGNATURE_ALGORITHMS);
		if (algorithms instanceof Collection<?>) {
			this.algorithms = new HashSet<ConnectionKey>((Collection<ConnectionKey>) algorithms);
		} else {
			this.algorithms = new HashSet<ConnectionKey>();
			for (ConnectionKey algorithm : algorithms) this.algorithms.add(algorithm);
		}
	}

	public byte[] getData() {
		// Two bytes per pair, so three pairs give a prefix of 6 and a 8-byte buffer.
		final int count = algorithms.size() * 2;
		byte[] buffer = new byte[count + 2];
		buffer[0] = (byte)(count >> 8);
		buffer[1] = (byte)count;
		int index = 2;
		for (ConnectionKey algorithm : algorithms) {
			// Hash code comes before signature code in each pair.
			buffer[index++] = algorithm.hashAlgorithm.code;
			buffer[index++] = algorithm.signatureAlgorithm.code;
		}
		return buffer;
	}

	public int getLength() {
		// Four header bytes, two length bytes and two bytes per pair; three pairs give 12.
		return (algorithms.size() * 2) + 6;
	}

	/// @param data array to be parsed
	/// @param offset data position of the extension body, immediately after its length
	public static SignatureAlgorithmsExtension parse(byte[] data, int offset, int length) {
		SignatureAlgorithmsExtension extension = null;
		int count = ((data[offset++] & 255) << 8) + (data[offset++] & 255);
		// The byte count plus its two-byte prefix must exactly fill the body.
		if ((count + 2) == length) {
			Set<ConnectionKey> algorithms = new HashSet<ConnectionKey>();
			while (count > 0) {
				HashAlgorithm hashAlg = HashAlgorithm.fromCode(data[offset++]);
				SignatureAlgorithm sigAlg = SignatureAlgorithm.fromCode(data[offset++]);
				// Pairs with an unknown hash or signature code are dropped, but their bytes are
				// still consumed, so the result can hold fewer pairs than the count implies or
				// none at all.
				if (sigAlg != null && hashAlg != null) algorithms.add(new ConnectionKey(sigAlg, hashAlg));
				count -= 2;
			}
			extension = new SignatureAlgorithmsExtension(algorithms);
		}
		return extension;
	}
}
