/*
 * Video tag with the frame type and codec decoded from the first body byte; data holds the payload
 * after the decoded header bytes.
 */
package media.flv;

public class VideoTag extends Tag
{
	public final FrameType frameType;
	public final VideoCodec codecId;
	public final byte[] data;

	public VideoTag(boolean filtered, int timestamp, TagType type, int streamID, FrameType frameType,
		VideoCodec codecId, byte[] data)
	{
		super(filtered, timestamp, type, streamID);
		this.frameType = frameType;
		this.codecId = codecId;
		this.data = data;
	}
}
