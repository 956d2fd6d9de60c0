/*
 * Keeps a slot per track key and a linked list of playout requests, and copies frames from tracks
 * to requests on a shared clock. openStream and openFixedRateStream place a writer track in the
 * key's slot and may wrap it with the first event and target rules that convert. request wraps the
 * consumer's session the other way and pushes a RequestState onto the list. Each run call reads
 * the clock once and makes passes over the list, switching requests to newly published spans,
 * falling back to start and end keys, and writing every due audio or video frame; it stops after a
 * pass that writes nothing.
 */
package media.stream;

import app.ratelimit.RateLimiter;
import app.scheduler.PeriodicTask;
import codec.Target;
import config.EventRule;
import config.TargetRule;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import media.Event;
import media.MediaSession;
import pipeline.Step;
import status.Track;
import streams.StreamPair;
import timing.Clock;

public class StreamScheduler implements Runnable
{
	private final Clock clock;
	/**
	 * Optional; when set, it is given the byte length of each frame just before that frame is
	 * written.
	 */
	private final RateLimiter listener;
	
	private final Event defaultEvent;
	private final Target defaultTarget;

	/**
	 * Rule lists keyed by the class of the event or target they handle; the first rule whose
	 * convert returns non-null wins.
	 */
	private final Map eventRules;
	private final Map targetRules;
	
	/**
	 * For each class the reverse map holds the very same list object as the forward map, so both
	 * see every rule added; request simply passes the convert arguments in swapped order.
	 */
	private final Map reverseEventRules;
	private final Map reverseTargetRules;
	
	/**
	 * Maps a track key to its index in tracks; the index stays fixed once assigned, while the
	 * track in that slot can be replaced.
	 */
	final Map trackIndex;

	/**
	 * A head node with no session; run's prior pointer starts here, so unlinking the first request
	 * needs no special case.
	 */
	private final RequestState requestHead;
	/**
	 * Guards linking: request pushes and run unlinks under it, while run walks the next links
	 * without it.
	 */
	private final Object lock;

	final List tracks;

	/**
	 * Called by LiveTrack when a frame id jumps forward by more than one; both hooks do nothing
	 * here.
	 */
	protected void onVideoReset(Enum track)
	{
		
	}

	protected void onAudioReset(Enum track)
	{

	}

	/**
	 * trackType must be the enum class of the track keys, because it backs the EnumMap; listener
	 * may be null.
	 */
	public StreamScheduler(Class trackType, Clock clock, Event defaultEvent, Target defaultTarget, RateLimiter listener)
	{
		if(clock == null || defaultEvent == null || defaultTarget == null)
			throw new NullPointerException();
		
		this.clock = clock;
		this.listener = listener;
		this.defaultEvent = defaultEvent;
		this.defaultTarget = defaultTarget;
		eventRules = new HashMap();
		targetRules = new HashMap();
		reverseEventRules = new HashMap();
		reverseTargetRules = new HashMap();
		trackIndex = new EnumMap(trackType);
		requestHead = new RequestState();
		lock = new Object();
		tracks = new ArrayList();
	}

	public final void addEventRule(EventRule eventRule)
	{
		List rules = (List) eventRules.get(eventRule.eventType());
		if(rules == null)
		{
			rules = new ArrayList();
			eventRules.put(eventRule.eventType(), rules);
			reverseEventRules.put(eventRule.eventType(), rules);
		}
		
		rules.add(eventRule);
	}
	
	public final void addTargetRule(TargetRule targetRule)
	{
		List rules = (List) targetRules.get(targetRule.targetType());
		if(rules == null)
		{
			rules = new ArrayList();
			targetRules.put(targetRule.targetType(), rules);
			reverseTargetRules.put(targetRule.targetType(), rules);
		}
		
		rules.add(targetRule);
	}

	public final MediaSession openStream(Enum track, Event capture, Target target)
	{
		// The unlocked read is a fast path; the second read under the lock ensures that two
		// openers of a new key get a single slot.
		Integer index = (Integer) trackIndex.get(track);
		if(index == null)
		{
			synchronized(trackIndex)
			{
				index = (Integer) trackIndex.get(track);
				if(index == null)
				{
					index = tracks.size();
					tracks.add(null);
					trackIndex.put(track, index);
				}
			}
		}
		
		// A new LiveTrack replaces whatever was in the slot, outside the lock; requests already
		// playing the old track keep their own reference until they detach.
		LiveTrack befTrack = new LiveTrack(this, track);
		Track afterTrack = befTrack;
		tracks.set(index, befTrack);

		// With the default event and target the raw track is returned. Otherwise the capture side
		// is converted, then the target side, and StreamPair.combine joins the two.
		if(defaultEvent.equals(capture) && defaultTarget.equals(target))
			return befTrack;
		Step beforeStep;
		if(defaultEvent.equals(capture))
			beforeStep = befTrack;
		else
		{
			List rules = (List) eventRules.get(capture.getClass());
			if(rules == null)
				return null;
			beforeStep = null;
			for(Iterator itr = rules.iterator(); itr.hasNext(); )
			{
				EventRule rule = (EventRule) itr.next();
				beforeStep = rule.convert(capture, defaultEvent, befTrack);
				if(beforeStep != null)
					break;
			}
			if(beforeStep == null)
				return null;
		}
		if(!defaultTarget.equals(target))
		{
			List rules = (List) targetRules.get(target.getClass());
			if(rules == null)
				return null;
			Track converted = null;
			for(Iterator itr = rules.iterator(); itr.hasNext(); )
			{
				TargetRule rule = (TargetRule) itr.next();
				converted = rule.convert(target, defaultTarget, afterTrack);
				if(converted != null)
					break;
			}

			if(converted == null)
				return null;
			afterTrack = converted;
		}
		return StreamPair.combine(beforeStep, afterTrack);
	}
	
	public final MediaSession openFixedRateStream(Enum track, Event capture, Target target, int videoFrameInterval, int audioFrameInterval)
	{
		FixedRateTrack befTrack = new FixedRateTrack(videoFrameInterval, audioFrameInterval);
		Track afterTrack = befTrack;
		
		// An occupied slot is kept, and then the returned track is not placed in it. The lock is
		// openStream's, so concurrent opens get one slot per key.
		synchronized(trackIndex)
		{
			Integer index = (Integer) trackIndex.get(track);
			if(index == null)
			{
				trackIndex.put(track, tracks.size());
				tracks.add(befTrack);
			}
			else if(tracks.get(index) == null)
			{
				tracks.set(index, befTrack);
			}
		}

		// Same conversion chain as openStream, applied to the fixed-rate track.
		if(defaultEvent.equals(capture) && defaultTarget.equals(target))
			return befTrack;
		Step beforeStep;
		if(defaultEvent.equals(capture))
			beforeStep = befTrack;
		else
		{
			List rules = (List) eventRules.get(capture.getClass());
			if(rules == null)
				return null;
			beforeStep = null;
			for(Iterator itr = rules.iterator(); itr.hasNext(); )
			{
				EventRule rule = (EventRule) itr.next();
				beforeStep = rule.convert(capture, defaultEvent, befTrack);
				if(beforeStep != null)
					break;
			}
			if(beforeStep == null)
				return null;
		}
		if(!defaultTarget.equals(target))
		{
			List rules = (List) targetRules.get(target.getClass());
			if(rules == null)
				return null;
			Track converted = null;
			for(Iterator itr = rules.iterator(); itr.hasNext(); )
			{
				TargetRule rule = (TargetRule) itr.next();
				converted = rule.convert(target, defaultTarget, afterTrack);
				if(converted != null)
					break;
			}

			if(converted == null)
				return null;
			afterTrack = converted;
		}
		return StreamPair.combine(beforeStep, afterTrack);
	}
	
	public final RangeRequest request(Event capture, Target target, MediaSession session)
	{
		// Reverse rules convert from the defaults to the consumer's event and target, so the
		// default comes first in each convert call.
		if(session == null)
			throw new NullPointerException();
		MediaSession afterSession;
		if(defaultEvent.equals(capture) && defaultTarget.equals(target))
			afterSession = session;
		else
		{
			Step beforeStep;
			if(defaultEvent.equals(capture))
				beforeStep = session;
			else
			{
				List rules = (List) reverseEventRules.get(capture.getClass());
				if(rules == null)
					return null;
				beforeStep = null;
				for(Iterator itr = rules.iterator(); itr.hasNext(); )
				{
					EventRule rule = (EventRule) itr.next();
					beforeStep = rule.convert(defaultEvent, capture, session);
					if(beforeStep != null)
						break;
				}
				if(beforeStep == null)
					return null;
			}
			Track afterTrack;
			if(defaultTarget.equals(target))
				afterTrack = session;
			else
			{
				List rules = (List) reverseTargetRules.get(target.getClass());
				if(rules == null)
					return null;
				afterTrack = null;
				for(Iterator itr = rules.iterator(); itr.hasNext(); )
				{
					TargetRule rule = (TargetRule) itr.next();
					afterTrack = rule.convert(defaultTarget, target, session);
					if(afterTrack != null)
						break;
				}

				if(afterTrack == null)
					return null;
			}
			afterSession = StreamPair.combine(beforeStep, afterTrack);
		}
		RequestState requestState = new RequestState(afterSession);
		synchronized(lock)
		{
			// Pushing at the head means the newest request is visited first in each pass.
			requestState.next = requestHead.next;
			requestHead.next = requestState;
		}
		return new SchedulerRequest(this, requestState);
	}
	
	@Override
	public final void run()
	{
		// One clock reading per call, so every request is measured against the same instant.
		long timeOffset = clock.now();
		RequestState prior, streamState;
		boolean done = false;
		TrackBase currentTrack;
		// A write clears done, so another full pass follows; this lets a request catch up on
		// several frames that are all due at this instant.
		while(!done)
		{
			prior = requestHead;
			done = true;
			while(true)
			{
				if((streamState = prior.next) == null)
					break;
				if(streamState.waiting)
				{
					if(streamState.ready == false)
					{
						prior = streamState;
						continue;
					}
					synchronized(streamState.monitor)
					{
						if(streamState.ready == false)
						{
							prior = streamState;
							continue;
						}
						streamState.waiting = false;
					}
					if(streamState.resumable)
					{
					}
				}

				// prior stays put after unlinking, so the following node is examined next. Under the
				// lock prior is moved past any node that request pushed behind the head meanwhile.
				if(streamState.cancelled)
				{
					streamState.stream.finish();
					synchronized(lock)
					{
						while(prior.next != streamState)
							prior = prior.next;
						prior.next = streamState.next;
					}
					continue;
				}
				currentTrack = null;
				KeyCondition playoutParams = streamState.selection;
				TrackKey trackKey = playoutParams.key;
				FrameSpan bounds;
				// A span is only looked at when the selected key differs from the one playing;
				// once switched, later publishes for the same key are not picked up.
				if(trackKey != streamState.currentKey)
				{
					Integer trackIndex = (Integer) this.trackIndex.get(trackKey);
					if(trackIndex == null)
						bounds = null;
					else
					{
						currentTrack = (TrackBase) this.tracks.get(trackIndex.intValue());
						if(currentTrack == null || currentTrack.closed)
							bounds = null;
						else
						{
							bounds = currentTrack.range;
							// a pending one-shot condition is bound to the parity the span does not have yet
							if(playoutParams.state == Tristate.TBD)
								if(bounds == FrameSpan.EMPTY || !(currentTrack instanceof LiveTrack))
									playoutParams.state = Tristate.EITHER;
								else
									playoutParams.state = bounds.parity ? Tristate.FALSE : Tristate.TRUE;
							// Example: a one-shot condition set while the span has parity true
							// becomes FALSE, so this span is refused and the next LiveTrack
							// publish, which has parity false, is taken.
							if(playoutParams.state == Tristate.EITHER || bounds.parity == playoutParams.state.value)
							{
								if(bounds == FrameSpan.EMPTY)
									bounds = null;
							}
							else
								bounds = null;
						}
					}
				}
				else
					bounds = null;
				
				if(streamState.track == null && bounds == null)
				{
					// fall back to the requested start or end key
					if(!streamState.started)
					{
						// Before the first frame the start key is preferred, and afterwards the
						// end key. With neither set, a request waits if it has not started and is
						// finished and unlinked if it has.
						if(streamState.startKey != null)
							trackKey = streamState.startKey;
						else
						{
							if(streamState.endKey == null)
							{
								prior = streamState;
								continue;
							}
							trackKey = streamState.endKey;
						}
					}
					else
					{
						if(streamState.endKey != null)
							trackKey = streamState.endKey;
						else
						{
							if(streamState.startKey == null)
							{
								streamState.stream.finish();
								synchronized(lock)
								{
									while(prior.next != streamState)
										prior = prior.next;
									prior.next = streamState.next;
								}
								continue;
							}
							trackKey = streamState.startKey;
						}
					}
					// Start and end keys were checked for a slot when they were set, so this
					// lookup finds an index.
					Integer trackIndex = (Integer) this.trackIndex.get(trackKey);
					currentTrack = (TrackBase) this.tracks.get(trackIndex.intValue());
					if(currentTrack != null && !currentTrack.closed && currentTrack.range != FrameSpan.EMPTY)
						bounds = currentTrack.range;
					else
					{
						// No span to play for the key yet, or its track has ended: the request waits.
						prior = streamState;
						continue;
					}
					// A plain condition for the fallback key, so that currentKey is set to it
					// below.
					playoutParams = new KeyCondition(trackKey, false);
				}

				if(bounds != null)
				{
					if(streamState.track == null)
					{
						if(streamState.needsStart)
						{
							streamState.startTime = timeOffset;
							streamState.needsStart = false;
						}

						long playoutTime = timeOffset - streamState.startTime;
						// sourceTime is the earlier of the span's first audio frame and key frame,
						// computed as a difference so wrapped times work. Worked example: audio at
						// 9980, key frame at 10000 and playoutTime 500 give both offsets -9480, so
						// audio plays at 500 and video at 520.
						long sourceTime = bounds.frames.timestamp + Math.min(bounds.segments.timestamp - bounds.frames.timestamp, 0L);
						streamState.segment = bounds.segments;
						streamState.frame = bounds.frames;
						streamState.nextFrame = null;
						streamState.offset = playoutTime - sourceTime;
						streamState.lagOffset = playoutTime - sourceTime;
					}
					else
					{
						// On a switch the new key frame takes the slot of the old track's next
						// segment. With that segment at 2000 and lagOffset 100 it would play at
						// 2100; a new key frame at 5000 gets lagOffset 100 + 2000 - 5000 = -2900
						// and also plays at 2100.
						streamState.lagOffset += streamState.segment.timestamp - bounds.segments.timestamp;
						streamState.segment = bounds.segments;
						streamState.nextFrame = bounds.frames;
					}
					
					streamState.track = currentTrack;
					streamState.currentKey = playoutParams.key;
				}

				if(streamState.needsStart)
				{
					streamState.startTime = timeOffset;
					streamState.needsStart = false;
				}
				long playoutPos = timeOffset - streamState.startTime;
				if(!streamState.started)
					streamState.started = true;
				
				// The earlier of the next audio frame and the next segment goes first, with audio
				// winning a tie; a frame is due only once its time is before playoutPos.
				long videoPlayoutTime = streamState.segment.timestamp + streamState.lagOffset;
				long audioPlayoutTime = streamState.frame.timestamp + streamState.offset;
				if(audioPlayoutTime <= videoPlayoutTime)
				{
					if((audioPlayoutTime - playoutPos) >= 0)	// next audio frame is not due yet
						prior = streamState;
					else
					{
						// The last node of a list is held back until it has a successor; if the
						// track is closed, the request detaches and a later pass falls back or
						// reselects.
						if(streamState.frame.next == null)
						{
							if(streamState.track.closed)
							{
								streamState.track = null;
								streamState.currentKey = null;
								prior = streamState;
							}
							else
								prior = streamState;
						}
						else
						{
							// after a switch, jump to the audio frame of the new span nearest to the current position
							if(streamState.nextFrame != null)
							{
								// Current audio position expressed in the new span's source time.
								long nextAudioTime = audioPlayoutTime - streamState.lagOffset;
								if((nextAudioTime - streamState.nextFrame.timestamp) >= 0)
								{
									FrameNode nearestFrame = streamState.nextFrame;
									// Walks to the last frame not after that position, but never
									// onto the list's final node.
									while(nearestFrame.next.next != null && (nextAudioTime - nearestFrame.next.timestamp) >= 0)
										nearestFrame = nearestFrame.next;
									
									// Every candidate is still behind the position, so the request
									// waits for more audio.
									if((nextAudioTime - nearestFrame.next.timestamp) >= 0)
									{
										prior = streamState;
										continue;
									}

									// The later frame is preferred when it is less than twice as
									// far away: with frames at 1000 and 1020 and a position of
									// 1008, 12 < 16 picks 1020; at 1005, 15 < 10 fails and 1000 is
									// kept.
									if((nearestFrame.next.timestamp - nextAudioTime) * 1 < (nextAudioTime - nearestFrame.timestamp) * 2)
										nearestFrame = nearestFrame.next;
									
									// The offset is set so that the chosen frame plays at the time
									// the old frame was due.
									streamState.offset = (nextAudioTime - nearestFrame.timestamp) + streamState.lagOffset;
									streamState.frame = nearestFrame;
									streamState.nextFrame = null;
								}
							}
							
							if(listener != null)
								listener.record(streamState.frame.length);
							// Frame ids come from the request's own counter starting at zero, so
							// the session sees consecutive ids across track switches.
							streamState.stream.writeAudioFrame(streamState.audioIndex++, audioPlayoutTime, streamState.frame.data, streamState.frame.offset, streamState.frame.length);

							streamState.frame = streamState.frame.next;
							// timeShift is zero except on a FixedRateTrack ring head, where it
							// pushes each lap later.
							streamState.offset += streamState.frame.timeShift;
							done = false;
							prior = streamState;
						}
					}
				}
				else
				{
					if((videoPlayoutTime - playoutPos) >= 0)
						prior = streamState;
					else
					{
						if(streamState.segment.next == null)
						{
							if(streamState.track.closed)
							{
								streamState.track = null;
								streamState.currentKey = null;
								prior = streamState;
							}
							else
								prior = streamState;
						}
						else
						{
							if(listener != null)
								listener.record(streamState.segment.length);
							// The segment's key-frame flag picks the write method.
							if(streamState.segment.keyFrame)
								streamState.stream.writeKeyFrame(streamState.videoIndex++, videoPlayoutTime, streamState.segment.data, streamState.segment.offset, streamState.segment.length);
							else
								streamState.stream.writeDeltaFrame(streamState.videoIndex++, videoPlayoutTime, streamState.segment.data, streamState.segment.offset, streamState.segment.length);
							
							streamState.segment = streamState.segment.next;
							streamState.lagOffset += streamState.segment.timeShift;
							done = false;
							prior = streamState;
						}
					}
				}
			}
		}
	}

	
	public final void onIdle()
	{
	}

	public final PeriodicTask asTask()
	{
		// Passes 1 as the intervalMs argument.
		return new SchedulerTask(this, 1);
	}
}
