/*
 * Common base holding the fields decoded from the 11-byte tag header, shared by audio, video and
 * raw tags.
 */
package media.flv;

public abstract class Tag
{
	public final boolean filtered; // 1 bit
	public final int timestamp; // 24(low)+8(high) bits
	public final TagType type;
	public final int streamID; // 24 bits

	Tag(boolean filtered, int timestamp, TagType type, int streamID)
	{
		this.filtered = filtered;
		this.timestamp = timestamp;
		this.type = type;
		this.streamID = streamID;
	}
}
