/*
 * Takes frames from a live source and keeps publishing join points that StreamScheduler.run can
 * switch to. Video and audio each go into a list that starts at a sentinel node, and key frames
 * are also chained through nextKeyFrame via tailSegment. pendingSegment is the key frame the next
 * span will start at, and pendingFrame walks the audio list up to the last frame at or before it.
 * A span is published as range, with parity flipped each time, only once its key frame has a
 * successor and audio has moved past it. Frame id gaps go to the owner's reset hooks, and after
 * finish all writes are ignored.
 */
package media.stream;

import media.MediaSession;

class LiveTrack extends TrackBase implements MediaSession
{
	private final Segment sentinelSegment;
	private final FrameNode sentinelFrame;

	private Segment lastSegment;
	private Segment pendingSegment;
	/**
	 * Starts as a detached node, so the first key frame can be linked through nextKeyFrame without
	 * a null check.
	 */
	private Segment tailSegment;

	private FrameNode lastFrame;
	private FrameNode pendingFrame;
	private boolean parity;

	private final StreamScheduler owner;
	private final Enum key;

	public LiveTrack(StreamScheduler owner, Enum key)
	{
		this.sentinelSegment = new Segment();
		this.sentinelFrame = new FrameNode();

		this.lastSegment = sentinelSegment;
		this.tailSegment = new Segment();
		// range is still FrameSpan.EMPTY from TrackBase's constructor, so this is null and matches
		// range.segments until the first key frame arrives.
		this.pendingSegment = this.range.segments;

		this.lastFrame = sentinelFrame;
		this.pendingFrame = this.lastFrame;

		this.parity = true;

		this.owner = owner;
		this.key = key;
	}

	@Override
	public void writeKeyFrame(int frameId, long timestamp, byte[] data, int offset, int length)
	{
		if(!closed)
		{
			if(offset < 0 || offset + length > data.length)
				throw new IllegalArgumentException();

			// A step of exactly one id is normal. A larger forward jump reports a reset to the
			// owner and the frame is still appended. A frame that does not move forward in both id
			// and time throws.
			if(lastSegment == sentinelSegment || frameId - lastSegment.frameId == 1 && timestamp - lastSegment.timestamp > 0L)
			{
			}
			else
			{
				if(frameId - lastSegment.frameId > 0 && timestamp - lastSegment.timestamp > 0L)
					owner.onVideoReset(key);
				else
					throw new IllegalStateException();
			}

			Segment segment = new Segment(frameId, timestamp, true, data, offset, length);
			lastSegment.next = segment;
			lastSegment = segment;
			tailSegment.nextKeyFrame = segment;
			tailSegment = segment;

			// pendingSegment equals range.segments before any key frame, and also after a publish
			// whose key frame had no later key frame yet; in both cases this key frame becomes the
			// next candidate.
			if(pendingSegment == range.segments)
			{
				pendingSegment = segment;
			}
			else if(pendingSegment.next == segment)
			{
				if(lastFrame == pendingFrame)
					return;
				else if(lastFrame.timestamp - pendingSegment.timestamp > 0)
				{
					while(pendingFrame.next != null && pendingFrame.next.timestamp - pendingSegment.timestamp <= 0)
						pendingFrame = pendingFrame.next;

					// When no audio precedes the key frame, the walk stays on the sentinel; the
					// span then starts at the first real audio frame, but only if that frame is
					// not also the newest one.
					if(pendingFrame != sentinelFrame)
					{
						this.range = new FrameSpan(pendingFrame, pendingSegment, parity);
						parity = !parity;
						// The pending key frame moves on only if a later key frame exists;
						// otherwise pendingSegment stays equal to the new range.segments, and the
						// check at the top picks up the next key frame.
						if(pendingSegment.nextKeyFrame != null)
							pendingSegment = pendingSegment.nextKeyFrame;
					}
					else
					{
						if(pendingFrame.next != lastFrame)
						{
							this.range = new FrameSpan(pendingFrame.next, pendingSegment, parity);
							parity = !parity;
							if(pendingSegment.nextKeyFrame != null)
								pendingSegment = pendingSegment.nextKeyFrame;
						}
					}
				}
			}
		}
	}

	@Override
	public void writeDeltaFrame(int frameId, long timestamp, byte[] data, int offset, int length)
	{
		if(!closed)
		{
			if(offset < 0 || offset + length > data.length)
				throw new IllegalArgumentException();
			if(lastSegment == sentinelSegment || frameId - lastSegment.frameId == 1 && timestamp - lastSegment.timestamp > 0L)
			{
			}
			else
			{
				if(frameId - lastSegment.frameId > 0 && timestamp - lastSegment.timestamp > 0L)
					owner.onVideoReset(key);
				else
					throw new IllegalStateException();
			}

			Segment segment = new Segment(frameId, timestamp, false, data, offset, length);
			lastSegment.next = segment;
			lastSegment = segment;

			if(pendingSegment == range.segments)
			{
				// nothing to do until the next key frame arrives
			}
			else if(pendingSegment.next == segment)
			{
				if(lastFrame == pendingFrame)
					return;
				else if(lastFrame.timestamp - pendingSegment.timestamp > 0)
				{
					// Worked example: with the pending key frame at 1000 and delta frame 1 at
					// 1100, the gap of 100 exceeds 50, so the key frame is moved to 1072; if audio
					// no longer reaches past it, nothing is published yet.
					if(frameId == 1 && timestamp - pendingSegment.timestamp > 50L)
					{
						System.out.println("Fixing first frame timestamp.");
						pendingSegment.timestamp = timestamp - 28L;
						if(lastFrame.timestamp - pendingSegment.timestamp <= 0)
							return;
					}

					while(pendingFrame.next != null && pendingFrame.next.timestamp - pendingSegment.timestamp <= 0)
						pendingFrame = pendingFrame.next;

					if(pendingFrame != sentinelFrame)
					{
						this.range = new FrameSpan(pendingFrame, pendingSegment, parity);
						parity = !parity;
						if(pendingSegment.nextKeyFrame != null)
							pendingSegment = pendingSegment.nextKeyFrame;
					}
					else
					{
						if(pendingFrame.next != lastFrame)
						{
							this.range = new FrameSpan(pendingFrame.next, pendingSegment, parity);
							parity = !parity;
							if(pendingSegment.nextKeyFrame != null)
								pendingSegment = pendingSegment.nextKeyFrame;
						}
					}
				}
			}
		}
	}

	@Override
	public void writeAudioFrame(int frameId, long timestamp, byte[] data, int offset, int length)
	{
		if(!closed)
		{
			if(offset < 0 || offset + length > data.length)
				throw new IllegalArgumentException();

			if(lastFrame == sentinelFrame || frameId - lastFrame.frameId == 1 && (timestamp - lastFrame.timestamp > 0L || timestamp <= 0L))
			{
			}
			else
			{
				if(frameId - lastFrame.frameId > 0 && (timestamp - lastFrame.timestamp > 0L || timestamp <= 0L))
					owner.onAudioReset(key);
				else
					throw new IllegalStateException();
			}

			FrameNode frame = new FrameNode(frameId, timestamp, data, offset, length);
			lastFrame.next = frame;
			lastFrame = frame;

			// Audio drives publishing only when there is a pending key frame with a successor and
			// this frame has passed it. Before the first key frame, pendingSegment and
			// range.segments are both null, so the check stops here.
			if(pendingSegment != range.segments && pendingSegment.next != null && timestamp - pendingSegment.timestamp > 0L)
			{
				if(pendingSegment.next.frameId == 1 && pendingSegment.next.timestamp - pendingSegment.timestamp > 50L)
				{
					System.out.println("Fixing first frame timestamp.");
					pendingSegment.timestamp = pendingSegment.next.timestamp - 28L;
					if(timestamp - pendingSegment.timestamp <= 0)
						return;
				}

				// Skips ahead to the latest key frame this audio frame has passed, so a new span
				// never starts further back than needed.
				while(pendingSegment.nextKeyFrame != null && timestamp - pendingSegment.nextKeyFrame.timestamp > 0)
					pendingSegment = pendingSegment.nextKeyFrame;

				// The key frame reached may not have a successor yet; publishing then waits for a
				// later write.
				if(pendingSegment.next == null)
				{
				}
				else
				{
					while(pendingFrame.next != null && pendingFrame.next.timestamp - pendingSegment.timestamp <= 0)
						pendingFrame = pendingFrame.next;

					if(pendingFrame != sentinelFrame)
					{
						this.range = new FrameSpan(pendingFrame, pendingSegment, parity);
						parity = !parity;
						if(pendingSegment.nextKeyFrame != null)
							pendingSegment = pendingSegment.nextKeyFrame;
					}
					else
					{
						if(pendingFrame.next != lastFrame)
						{
							this.range = new FrameSpan(pendingFrame.next, pendingSegment, parity);
							parity = !parity;
							if(pendingSegment.nextKeyFrame != null)
								pendingSegment = pendingSegment.nextKeyFrame;
						}
					}
				}
			}
		}
	}

	@Override
	public void finish()
	{
		// Writers may keep calling, but their frames are dropped; run detaches readers once they
		// reach the end of a closed track.
		closed = true;
	}
}
