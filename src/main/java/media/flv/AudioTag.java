/*
 * Audio tag whose first body byte has been decoded into format, rate, sample size and channel
 * flags.
 */
package media.flv;

public class AudioTag extends Tag
{
	public final SoundFormat soundFormat;
	public final SoundRate   soundRate;
	public final boolean     sixteen;
	public final boolean     stereo;

	/**
	 * Payload after the format byte, and for AAC also after the packet type byte.
	 */
	public final byte[]      data;

	public AudioTag(boolean filtered, int timestamp, TagType type, int streamID, SoundFormat soundFormat,
		SoundRate soundRate, boolean sixteen, boolean stereo, byte[] data)
	{
		super(filtered, timestamp, type, streamID);
		this.soundFormat = soundFormat;
		this.soundRate = soundRate;
		this.sixteen = sixteen;
		this.stereo = stereo;
		this.data = data;
	}
}
