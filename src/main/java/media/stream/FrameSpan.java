/*
 * Join point a track publishes: first audio node, first key segment, and a parity flag; EMPTY
 * holds nulls.
 */
package media.stream;

class FrameSpan
{
	public static final FrameSpan EMPTY = new FrameSpan(null, null, false);

	public final FrameNode frames;
	public final Segment segments;
	public final boolean parity;
	
	public FrameSpan(FrameNode frames, Segment segments, boolean parity)
	{
		this.frames = frames;
		this.segments = segments;
		this.parity = parity;
	}
}
