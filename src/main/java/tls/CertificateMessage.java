/*
 * Models the handshake message that carries a chain of certificates, each held as raw bytes.
 * encode writes the 4-byte handshake header, a 3-byte total list length and then each certificate
 * behind its own 3-byte length, and getLength predicts the same total. parse reads the reverse
 * layout starting at the list length, so callers must already have consumed the handshake header.
 */
package tls;

import java.util.ArrayList;
import java.util.List;

class CertificateMessage {
	public final byte[][] certificates;

	public CertificateMessage(byte[][] certificates) {
		this.certificates = certificates;
	}

	public int getLength() {
		// Seven fixed bytes: the 4-byte handshake header plus the 3-byte list length. Each
		// certificate adds its bytes and a 3-byte size, so one 100-byte certificate gives 7 + 100
		// + 3 = 110.
		int length = 7;
		for (byte[] cert : certificates) {
			length += cert.length;
			length += 3;
		}
		return length;
	}

	public int encode(byte[] dst, int index) {
		dst[index] = HandshakeType.CERTIFICATE.code;
		final byte[][] certificates = this.certificates;
		final int count = certificates.length;
		// Certificates are written first, leaving the seven header bytes to be filled once the
		// sizes are known.
		int pos = index + 7;
		for (int i = 0; i < count; ++i) {
			final byte[] cert = certificates[i];
			final int size = cert.length;
			dst[pos++] = (byte)(size >> 16);
			dst[pos++] = (byte)(size >> 8);
			dst[pos++] = (byte)size;
			System.arraycopy(cert, 0, dst, pos, size);
			pos += size;
		}
		// Body length excludes the 4-byte header. For one 100-byte certificate, pos is index +
		// 110, so this is 106 and the list length below becomes 103.
		int containerSize = pos - index - 4;
		dst[++index] = (byte)(containerSize >> 16);
		dst[++index] = (byte)(containerSize >> 8);
		dst[++index] = (byte)containerSize;
		containerSize -= 3;
		dst[++index] = (byte)(containerSize >> 16);
		dst[++index] = (byte)(containerSize >> 8);
		dst[++index] = (byte)containerSize;
		// Returns the total bytes written, 103 + 7 = 110 in the example, matching getLength.
		return containerSize + 7;
	}

	public void check(String serverName, boolean verify) {
	}

	/// @return parsed CertificateMessage object, or null if the data is malformed
	public static CertificateMessage parse(byte[] data, int start, int length) {
		CertificateMessage message = null;
		int index = start;
		int size = (data[index++] & 255) << 16;
		size += (data[index++] & 255) << 8;
		size += (data[index++] & 255);
		// The stated list length plus its own 3 bytes must exactly fill the given length.
		if ((size + 3) == length) {
			List<byte[]> certificates = new ArrayList<byte[]>();
			boolean good = true;
			// Fewer than 3 bytes left cannot hold a size prefix, so 1 or 2 stray bytes leave size
			// non-zero and the message is rejected.
			while (size >= 3) {
				int certSize = ((data[index++] & 255) << 16);
				certSize += ((data[index++] & 255) << 8);
				certSize += (data[index++] & 255);
				// A certificate that claims more bytes than remain in the list makes the whole
				// message malformed.
				if ((certSize + 3) > size) {
					good = false;
					break;
				}
				byte[] buffer = new byte[certSize];
				System.arraycopy(data, index, buffer, 0, certSize);
				certificates.add(buffer);
				index += certSize;
				size -= certSize + 3;
			}
			if (good && size == 0) {
				message = new CertificateMessage(certificates.toArray(new byte[certificates.size()][]));
			}
		}
		return message;
	}
}
