/*
 * Hello extension carrying one host name. getData builds a server name list holding one entry: a
 * two-byte list length, a type byte of zero, a two-byte name length and the encoded name. parse
 * reads back only that first entry.
 */
package tls;

import app.utf8.Utf8Codec;

class ServerNameExtension extends HelloExtension {
	public final String serverName;

	public ServerNameExtension(String name) {
		super(ExtensionType.SERVER_NAME_INDICATION);
		this.serverName = name;
	}

	public byte[] getData() {
		// With a name size of 11, the buffer is 16 bytes and the list length written below is 14
		// (type byte, name length and name).
		int size = Utf8Codec.utf8Length(serverName);
		byte[] buffer = new byte[size + 5];
		size += 3;
		buffer[0] = (byte)(size >> 8);
		buffer[1] = (byte)size;
		buffer[2] = 0; // 0 = HOSTNAME
		// Restores the name size for the inner length field and the copy.
		size -= 3;
		buffer[3] = (byte)(size >> 8);
		buffer[4] = (byte)size;
		Utf8Codec.encodeInto(serverName, buffer, 5, size);
		return buffer;
	}

	public int getLength() {
		// Name size plus four header bytes and the five list and entry prefix bytes.
		return Utf8Codec.utf8Length(serverName) + 9;
	}

	/// @param data array to be parsed
	/// @param offset data position of the extension body, immediately after its length
	public static ServerNameExtension parse(byte[] data, int offset, int length) {
		ServerNameExtension extension = null;
		int count = (data[offset++] & 255);
		count = (count << 8) + (data[offset++] & 255);
		// The list length must fill the body exactly and the first entry must be a host name;
		// otherwise null is returned.
		if ((count + 2) == length && data[offset++] == 0) { // 0 = HOSTNAME
			count = (data[offset++] & 255);
			count = (count << 8) + (data[offset++] & 255);
			extension = new ServerNameExtension(Utf8Codec.decode(data, offset, count));
		}
		return extension;
	}
}
