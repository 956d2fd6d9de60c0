/*
 * Records one finite clip for looped playback. Video segments and audio frames go into two singly
 * linked lists, and each list is rebased so its first accepted frame sits at time zero. Each write
 * checks that frame ids and rebased timestamps rise, using differences so that wrapped values
 * still count as rising. finish() must come last: it works out each list's frame interval, closes
 * each list into a ring, and only then publishes the ring heads as range with parity true, so
 * StreamScheduler.run sees nothing to play until the whole clip is in.
 */
package media.stream;

import media.MediaSession;

public class FixedRateTrack extends TrackBase implements MediaSession
{
	/**
	 * Raw timestamps of the first key frame and the first audio frame; every later timestamp is
	 * stored minus these.
	 */
	private long videoStart;
	private long audioStart;

	private Segment firstSegment;
	private Segment lastSegment;

	private FrameNode firstFrame;
	private FrameNode lastFrame;

	private boolean finished;

	private final int videoFrameInterval;
	private final int audioFrameInterval;

	public FixedRateTrack(int videoFrameInterval, int audioFrameInterval)
	{
		this.videoStart = 0L;
		this.audioStart = 0L;

		this.firstSegment = null;
		this.lastSegment = null;

		this.firstFrame = null;
		this.lastFrame = null;

		this.finished = false;

		this.videoFrameInterval = videoFrameInterval;
		this.audioFrameInterval = audioFrameInterval;
	}

	@Override
	public void writeKeyFrame(int frameId, long timestamp, byte[] data, int offset, int length)
	{
		if(finished)
			throw new IllegalStateException();
		if(offset < 0 || offset + length > data.length)
			throw new IllegalArgumentException();

		// The first video frame always passes because lastSegment is null; after that, both the id
		// and the rebased time must move forward, or the write throws.
		if(lastSegment == null || frameId - lastSegment.frameId > 0 && timestamp - videoStart - lastSegment.timestamp > 0L)
		{
		}
		else
			throw new IllegalStateException();

		// Only a key frame can start the video list, so the first key frame's timestamp defines
		// video time zero.
		if(firstSegment == null)
			videoStart = timestamp;

		Segment segment = new Segment(frameId, timestamp - videoStart, true, data, offset, length);
		if(firstSegment == null)
			firstSegment = segment;
		else
			lastSegment.next = segment;
		lastSegment = segment;
	}

	@Override
	public void writeDeltaFrame(int frameId, long timestamp, byte[] data, int offset, int length)
	{
		if(finished)
			throw new IllegalStateException();
		if(offset < 0 || offset + length > data.length)
			throw new IllegalArgumentException();

		if(lastSegment == null || frameId - lastSegment.frameId > 0 && timestamp - videoStart - lastSegment.timestamp > 0L)
		{
		}
		else
			throw new IllegalStateException();

		// Delta frames that arrive before the first key frame are dropped, even though they passed
		// the ordering check above.
		if(firstSegment != null)
		{
			Segment segment = new Segment(frameId, timestamp - videoStart, false, data, offset, length);
			lastSegment.next = segment;
			lastSegment = segment;
		}
	}

	@Override
	public void writeAudioFrame(int frameId, long timestamp, byte[] data, int offset, int length)
	{
		if(finished)
			throw new IllegalStateException();
		if(offset < 0 || offset + length > data.length)
			throw new IllegalArgumentException();
		// A raw timestamp of zero or below is accepted whatever the previous time was, but the
		// frame id must still rise.
		if(lastFrame == null || frameId - lastFrame.frameId > 0 && (timestamp - audioStart - lastFrame.timestamp > 0L || timestamp <= 0L))
		{
		}
		else
		{
			System.out.println("Audio frame ordering problem:");
			System.out.println("Frame ID:  " + lastFrame.frameId + " -> " + frameId);
			System.out.println("Timestamp: " + lastFrame.timestamp + "ms -> " + timestamp + "ms");
			throw new IllegalStateException();
		}

		if(firstFrame == null)
			audioStart = timestamp;

		FrameNode frame = new FrameNode(frameId, timestamp - audioStart, data, offset, length);
		if(firstFrame == null)
			firstFrame = frame;
		else
			lastFrame.next = frame;
		lastFrame = frame;
	}

	@Override
	public void finish()
	{
		// The flag is set before the checks below, so a finish that throws still blocks any
		// further writes.
		finished = true;
		if(firstFrame == null || firstSegment == null)
			throw new IllegalStateException();

		// a non-positive interval means: derive it from the recorded frames
		int videoInterval = this.videoFrameInterval;
		if(videoInterval == 0)
		{
			if(lastSegment == firstSegment)
				throw new IllegalStateException();
			// Worked example: segments with ids 10 and 40 at 0 and 990 ms give (990 - 0) / 30 = 33
			// ms; a single frame leaves nothing to divide, so it throws.
			videoInterval = (int)((lastSegment.timestamp - firstSegment.timestamp) / (lastSegment.frameId - firstSegment.frameId));
		}
		else if(videoInterval < 0)
		{
			// A negative setting is used, as its absolute value, only when the list holds one
			// frame; with more frames the interval is derived as above.
			if(lastSegment == firstSegment)
				videoInterval = -videoInterval;
			else
				videoInterval = (int)((lastSegment.timestamp - firstSegment.timestamp) / (lastSegment.frameId - firstSegment.frameId));
		}

		// close the list into a loop so playback repeats
		if(firstSegment == lastSegment)
		{
			// A one-frame ring is made to point at itself, because a copy of a lone head has no
			// next link to reuse.
			firstSegment = new Segment(firstSegment, lastSegment.timestamp + videoInterval);
			firstSegment.next = firstSegment;
		}
		else
		{
			// The video head is replaced by a Segment built from it with a shift of the last
			// timestamp plus the interval, and the tail is linked to that copy.
			firstSegment = new Segment(firstSegment, lastSegment.timestamp + videoInterval);
			lastSegment.next = firstSegment;
		}

		int audioInterval = this.audioFrameInterval;
		if(audioInterval == 0)
		{
			if(lastFrame == firstFrame)
				throw new IllegalStateException();
			audioInterval = (int)((lastFrame.timestamp - firstFrame.timestamp) / (lastFrame.frameId - firstFrame.frameId));
		}
		else if(audioInterval < 0)
		{
			if(lastFrame == firstFrame)
				audioInterval = -audioInterval;
			else
				audioInterval = (int)((lastFrame.timestamp - firstFrame.timestamp) / (lastFrame.frameId - firstFrame.frameId));
		}

		// A one-frame audio ring points at itself, since the copy's next is the head's null link.
		if(firstFrame == lastFrame)
		{
			firstFrame = new FrameNode(firstFrame, lastFrame.timestamp + audioInterval);
			firstFrame.next = firstFrame;
		}
		else
		{
			// The copy keeps the head's data and next link and carries the shift, so linking the
			// tail to it drops the original head from the ring. When run steps onto the copy it
			// adds the shift to its offset, so each lap plays later than the one before: with the
			// last frame at 990 and an interval of 33, the second lap plays frame 0 at 1023.
			firstFrame = new FrameNode(firstFrame, lastFrame.timestamp + audioInterval);
			lastFrame.next = firstFrame;
		}
		// Publishing last means the scheduler never picks up a half-built ring.
		range = new FrameSpan(firstFrame, firstSegment, true);
	}
}
