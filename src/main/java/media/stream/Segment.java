/*
 * One video frame node. It points into a shared buffer by offset and length instead of holding its
 * own copy. next keeps frame order, and nextKeyFrame lets a reader skip ahead to key frames. The
 * copy constructor makes a node that shares the buffer and both links but carries its own
 * timeShift.
 */
package media.stream;

/**
 * Video node in a singly linked list; key frames are also chained through nextKeyFrame.
 */
class Segment
{
	final int frameId;
	/**
	 * Not final: a live track pulls a late first key frame forward.
	 */
	long timestamp;
	final boolean keyFrame;
	final byte[] data;
	final int offset;
	final int length;
	Segment next;
	Segment nextKeyFrame;
	/**
	 * Added to the reader's video offset when it steps onto this node.
	 */
	final long timeShift;

	/**
	 * Sentinel head with no data.
	 */
	public Segment()
	{
		// Every field is zero, false or null, so the node marks the head of the list without
		// holding a frame.
		this(0, 0L, false, null, 0, 0);
	}

	public Segment(int frameId, long timestamp, boolean keyFrame, byte[] data, int offset, int length)
	{
		this.frameId = frameId;
		this.timestamp = timestamp;
		this.keyFrame = keyFrame;
		this.data = data;
		this.offset = offset;
		this.length = length;
		this.timeShift = 0L;
	}

	/**
	 * Only timeShift differs from copy; the links are shared, so the new node rejoins the same
	 * list after it.
	 */
	public Segment(Segment copy, long timeShift)
	{
		this.frameId = copy.frameId;
		this.timestamp = copy.timestamp;
		this.keyFrame = copy.keyFrame;
		this.data = copy.data;
		this.offset = copy.offset;
		this.length = copy.length;
		this.next = copy.next;
		this.nextKeyFrame = copy.nextKeyFrame;
		this.timeShift = timeShift;
	}
}
