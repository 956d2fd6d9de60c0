/*
 * Per-request playout cursor in StreamScheduler's linked request list; the no-argument form serves
 * as the list head, with no session or monitor.
 */
package media.stream;

import media.MediaSession;

class RequestState
{
	// internal
	public RequestState next;
	/**
	 * Key of the track now playing; run compares it with selection.key to spot a switch.
	 */
	public TrackKey currentKey;
	public TrackBase track;
	public Segment segment;
	public FrameNode frame;
	public StreamState state;
	/**
	 * Set on a span switch; run then picks the audio frame in the new span nearest the current
	 * position.
	 */
	public FrameNode nextFrame;
	public int videoIndex;
	public int audioIndex;
	/**
	 * lagOffset is added to video segment times and offset to audio frame times to get playout
	 * times; they start equal and drift apart after switches and ring shifts.
	 */
	public long lagOffset;
	public long offset;
	/**
	 * Clock reading when playout began; needsStart makes sure it is set only once.
	 */
	public long startTime;
	public boolean needsStart;
	public boolean started;

	// external
	public volatile KeyCondition selection;
	/**
	 * The volatile fields from here on are written through SchedulerRequest and read by run.
	 */
	public volatile TrackKey startKey;
	public volatile TrackKey endKey;
	public volatile TrackKey lastKey;
	public volatile int requestedIndex;
	/**
	 * While waiting is set, run skips the request until ready is set, and checks ready again under
	 * monitor before clearing waiting.
	 */
	public volatile boolean waiting;
	public volatile boolean ready;
	public volatile boolean resumable;
	public volatile boolean cancelled;
	public final MediaSession stream;
	public final Object monitor;

	public RequestState()
	{
		currentKey = null;
		track = null;
		segment = null;
		frame = null;
		state = StreamState.WAITING;
		nextFrame = null;
		videoIndex = 0;
		audioIndex = 0;
		lagOffset = 0L;
		offset = 0L;
		startTime = 0L;
		needsStart = true;
		started = false;
		// A null key equals the initial currentKey, so run falls back to the start and end keys
		// until select is called.
		selection = new KeyCondition(null, false);
		startKey = null;
		endKey = null;
		lastKey = null;
		requestedIndex = -1;
		waiting = false;
		ready = false;
		resumable = true;
		cancelled = false;

		stream = null;
		monitor = null;
	}

	public RequestState(MediaSession stream)
	{
		currentKey = null;
		track = null;
		segment = null;
		frame = null;
		state = StreamState.WAITING;
		nextFrame = null;
		videoIndex = 0;
		audioIndex = 0;
		lagOffset = 0L;
		offset = 0L;
		startTime = 0L;
		needsStart = true;
		started = false;
		selection = new KeyCondition(null, false);
		startKey = null;
		endKey = null;
		lastKey = null;
		requestedIndex = -1;
		waiting = false;
		ready = false;
		resumable = true;
		cancelled = false;

		this.stream = stream;
		monitor = new Object();
	}
}
