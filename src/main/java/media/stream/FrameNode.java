/*
 * Audio frame node of a singly linked list; it holds the caller's array and slice bounds by
 * reference, not a copy. The copy constructor builds a FixedRateTrack ring head carrying a
 * timeShift, and the no-argument form makes LiveTrack's sentinel.
 */
package media.stream;

class FrameNode
{
	final int frameId;
	final long timestamp;
	final byte[] data;
	final int offset;
	final int length;
	FrameNode next;
	/**
	 * Added to the reader's audio offset when run steps onto this node; it is zero except on ring
	 * heads.
	 */
	final long timeShift;
	
	public FrameNode(int frameId, long timestamp, byte[] data, int offset, int length)
	{
		this.frameId = frameId;
		this.timestamp = timestamp;
		this.data = data;
		this.offset = offset;
		this.length = length;
		this.next = null;
		this.timeShift = 0L;
	}

	public FrameNode(FrameNode copy, long timeShift)
	{
		this.frameId = copy.frameId;
		this.timestamp = copy.timestamp;
		this.data = copy.data;
		this.offset = copy.offset;
		this.length = copy.length;
		this.next = copy.next;
		this.timeShift = timeShift;
	}
	
	public FrameNode()
	{
		this.frameId = 0;
		this.timestamp = 0L;
		this.data = null;
		this.offset = 0;
		this.length = 0;
		this.next = null;
		this.timeShift = 0L;
	}
}
