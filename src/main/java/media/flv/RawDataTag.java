/*
 * Tag whose body is kept as undecoded bytes, built only inside this package.
 */
package media.flv;

public class RawDataTag extends Tag
{
	public final byte[] data;

	RawDataTag(boolean filtered, int timestamp, TagType type, int streamID, byte[] data)
	{
		super(filtered, timestamp, type, streamID);
		this.data = data;
	}
}
