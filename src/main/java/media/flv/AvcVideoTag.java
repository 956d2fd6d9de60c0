/*
 * Video tag for AVC packet type 1, adding the composition time read from the three bytes after the
 * packet type.
 */
package media.flv;

public class AvcVideoTag extends VideoTag
{
	// signed 24-bit value, sign-extended when read
	public final int compositionTime;

	public AvcVideoTag(boolean filtered, int timestamp, TagType type, int streamID, FrameType frameType,
		VideoCodec codecID, int compositionTime, byte[] data)
	{
		super(filtered, timestamp, type, streamID, frameType, codecID, data);
		this.compositionTime = compositionTime;
	}
}
