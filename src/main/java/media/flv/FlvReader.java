/*
 * Parses an FLV byte stream into Tag objects one at a time. The constructor checks the 9-byte file
 * header, then readTag reads each previous-tag-size field and 11-byte tag header and decodes the
 * leading bytes of audio and video bodies into typed tags. A single TagIterator pulls tags through
 * readTag, so iteration is how the stream is consumed and it may happen only once. Format errors
 * and I/O failures both surface as IllegalArgumentException.
 */
package media.flv;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public class FlvReader implements AutoCloseable, Iterable
{
	private final InputStream input;
	/**
	 * Fifteen bytes because readTag reuses it for the 4-byte previous tag size plus the 11-byte
	 * tag header; the constructor fills only the first 9.
	 */
	private final byte[]      hdr;

	public final boolean      hasVideo;
	public final boolean      hasAudio;

	/**
	 * Value the next 4 size bytes must match: 0 before the first tag, then each tag's body size
	 * plus its 11 header bytes.
	 */
	private int               prevTagSize;

	private boolean           iterated;
	/**
	 * When true, bodies are never decoded and every tag comes back as RawDataTag.
	 */
	private final boolean     skipTagData;

	public FlvReader(InputStream in, boolean skipData)
			throws IOException
	{
		this.input = in;
		hdr = new byte[15];
		// The header must read 'FLV', version 1, and a big-endian body offset of exactly 9; byte 4
		// holds the stream flags.
		if (!readAll(hdr, 0, 9)
				|| hdr[0/*tag*/] != 'F' || hdr[1] != 'L' || hdr[2] != 'V' || hdr[3/*ver*/] != 1
				|| hdr[5] != '\0' || hdr[6] != '\0' || hdr[7] != '\0' || hdr[8/* body offset*/] != 9)
			throw new IllegalArgumentException();
		hasVideo = (hdr[4] & (1 << 2)) != 0;
		hasAudio = (hdr[4] & (1 << 0)) != 0;
		prevTagSize = 0;
		iterated = false;
		this.skipTagData = skipData;
	}

	/**
	 * Loops because InputStream.read may return fewer bytes than asked; false means the stream
	 * ended before len bytes arrived.
	 */
	private boolean readAll(byte[] buf, int off, int len)
			throws IOException
	{
		while (len > 0)
		{
			int n = input.read(buf, off, len);
			if (n <= 0)
				return false;
			off += n;
			len -= n;
		}
		return true;
	}

	// -- TagReader

	final Tag readTag()
	{
		try
		{
			// previous tag size (4 bytes) followed by the tag header (11 bytes)
			{
				int off = 0, len = 15;
				while (len > 0)
				{
					int n = input.read(hdr, off, len);
					// Ending right after the 4 size bytes, with a size matching the last tag, is a
					// normal end of file and yields null; any other short read is a truncated tag.
					if (n <= 0)
					{
						// check for end of stream: last tag size matches previous before bailing out
						if (off == 4 && ((hdr[0] & 0xff) << 24 | (hdr[1] & 0xff) << 16
								| (hdr[2] & 0xff) << 8 | hdr[3] & 0xff) == prevTagSize)
							return null;
						else
							throw new IllegalArgumentException();
					}
					off += n;
					len -= n;
				}
				int lastTagSize = (hdr[0] & 0xff) << 24 | (hdr[1] & 0xff) << 16 | (hdr[2] & 0xff) << 8 | hdr[3] & 0xff;
				if (lastTagSize != prevTagSize)
					throw new IllegalArgumentException();
				boolean filtered = (hdr[4] & 0x20) != 0;
				// TagType is indexed by the low 5 bits, so its constant order must follow the type
				// codes; a code past its last constant throws ArrayIndexOutOfBoundsException.
				TagType type = TagType.values()[hdr[4] & 0x1f];
				int dataSize = (hdr[5] & 0xff) << 16 | (hdr[6] & 0xff) << 8 | hdr[7] & 0xff;
				// 24 low bits followed by 8 high bits
				int timestamp = (hdr[11] & 0xff) << 24 | (hdr[8] & 0xff) << 16 | (hdr[9] & 0xff) << 8 | hdr[10] & 0xff;
				int streamID = (hdr[12] & 0xff) << 16 | (hdr[13] & 0xff) << 8 | hdr[14] & 0xff;
				prevTagSize = dataSize + 11;

				// Filtered bodies are left undecoded, just like skipped ones.
				if (skipTagData || filtered)
				{
					byte[] data = new byte[dataSize];
					if (!readAll(data, 0, dataSize))
						throw new IllegalArgumentException();
					return new RawDataTag(filtered, timestamp, type, streamID, data);
				}

				// Audio / Video Tag (dep. on TagType)
				switch (type)
				{
					case AUDIO:
					{
						int b = input.read();
						if (b < 0)
							throw new IllegalArgumentException();
						// A byte of 0xAF, for example, gives format 10 (AAC), rate 3 (SR_44KHZ),
						// 16-bit and stereo.
						SoundFormat soundFormat = SoundFormat.values()[(b >> 4) & 15];
						SoundRate soundRate = SoundRate.values()[(b >> 2) & 3];
						boolean sixteen = (b & (1 << 1)) != 0;
						boolean stereo = (b & (1 << 0)) != 0;
						if (soundFormat == SoundFormat.AAC)
						{
							// The format byte and the packet type byte both precede the payload.
							dataSize -= 2;
							if (dataSize < 0)
								throw new IllegalArgumentException();
							int packetType = input.read();
							if (packetType < 0)
								throw new IllegalArgumentException();
							switch (packetType)
							{
								case 1:
								{
									// Raw AAC (AAC Access Unit)
									byte[] data = new byte[dataSize];
									if (!readAll(data, 0, dataSize))
										throw new IllegalArgumentException();
									return new AudioTag(filtered, timestamp, type, streamID,
											soundFormat, soundRate, sixteen, stereo, data);
								}
								default:
								{
									// other packets are kept raw, including both header bytes
									byte[] data = new byte[2 + dataSize];
									data[0] = (byte) b;
									data[1] = (byte) packetType;
									if (!readAll(data, 2, dataSize))
										throw new IllegalArgumentException();
									return new RawDataTag(filtered, timestamp, type, streamID, data);
								}
							}
						}
						else // Raw Audio
						{
							dataSize -= 1;
							if (dataSize < 0)
								throw new IllegalArgumentException();
							byte[] data = new byte[dataSize];
							if (!readAll(data, 0, dataSize))
								throw new IllegalArgumentException();
							return new AudioTag(filtered, timestamp, type, streamID,
									soundFormat, soundRate, sixteen, stereo, data);
						}
					}
					case VIDEO:
					{
						int b = input.read();
						if (b < 0)
							throw new IllegalArgumentException();
						// The high nibble is the frame type and the low nibble the codec, so 0x17
						// gives frame type 1 and AVC.
						FrameType frameType = FrameType.values()[(b >> 4) & 15];
						VideoCodec codec = VideoCodec.values()[(b >> 0) & 15];
						if (codec == VideoCodec.AVC)
						{
							dataSize -= 2;
							if (dataSize < 0)
								throw new IllegalArgumentException();
							int packetType = input.read();
							if (packetType < 0)
								throw new IllegalArgumentException();
							switch (packetType)
							{
								case 1:
								{
									int high = input.read();
									if (high < 0)
										throw new IllegalArgumentException();
									int middle = input.read();
									if (middle < 0)
										throw new IllegalArgumentException();
									// The three bytes fill bits 31 to 8 and the arithmetic shift
									// brings them down with the sign, so FF FF FE becomes
									// 0xFFFFFFFE, which is -2.
									int comps = high << 24 | middle << 16;
									int low = input.read();
									if (low < 0)
										throw new IllegalArgumentException();
									comps = (comps | low << 8) >> 8; // sign extension
									// Packet type 1 carries these three composition-time bytes
									// before the payload.
									dataSize -= 3;
									if (dataSize < 0)
										throw new IllegalArgumentException();
									byte[] data = new byte[dataSize];
									if (!readAll(data, 0, dataSize))
										throw new IllegalArgumentException();
									return new AvcVideoTag(filtered, timestamp, type, streamID,
											frameType, codec, comps, data);
								}
								default:
								{
									// other packets are kept raw, including both header bytes
									byte[] data = new byte[2 + dataSize];
									data[0] = (byte) b;
									data[1] = (byte) packetType;
									if (!readAll(data, 2, dataSize))
										throw new IllegalArgumentException();
									return new RawDataTag(filtered, timestamp, type, streamID, data);
								}
							}
						}
						else // Raw Video
						{
							dataSize -= 1;
							if (dataSize < 0)
								throw new IllegalArgumentException();
							byte[] data = new byte[dataSize];
							if (!readAll(data, 0, dataSize))
								throw new IllegalArgumentException();
							return new VideoTag(filtered, timestamp, type, streamID, frameType, codec, data);
						}
					}
					// Script data and unknown types read the whole body raw below; the audio and
					// video cases always return before reaching it.
					case SCRIPT_DATA:
						// no more information needed
						break;
					default:
						// no additional knowledge
						break;
				}
				byte[] data = new byte[dataSize];
				if (!readAll(data, 0, dataSize))
					throw new IllegalArgumentException();
				return new RawDataTag(filtered, timestamp, type, streamID, data);
			}
		}
		catch (IOException Ex)
		{
			// Wrapping keeps readTag free of checked exceptions, which Iterator.hasNext and next
			// cannot declare.
			throw new IllegalArgumentException(Ex);
		}
	}

	// -- Iterable

	@Override
	public Iterator iterator()
	{
		// Tags are consumed from the stream as they are read, so a second iterator is refused.
		if (iterated)
			throw new IllegalStateException();
		iterated = true;
		return new TagIterator(this);
	}

	// -- Closeable

	@Override
	public void close()
			throws IOException
	{
		input.close();
	}
}
