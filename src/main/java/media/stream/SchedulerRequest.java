/*
 * Handle returned by StreamScheduler.request; each method only writes fields of the shared
 * RequestState, which run reads on its next pass.
 */
package media.stream;

class SchedulerRequest implements RangeRequest
{
	final StreamScheduler scheduler;
	private final RequestState request;

	SchedulerRequest(StreamScheduler scheduler, RequestState request)
	{
		this.scheduler = scheduler;
		this.request = request;
	}
	
	/**
	 * A null key clears the start key. Otherwise the key must have a slot whose track has
	 * published a span, or an IllegalStateException is thrown; the key is stored cast to TrackKey.
	 */
	public RangeRequest setStart(Enum key)
	{
		if(key == null || scheduler.trackIndex.containsKey(key) && scheduler.tracks.get(((Integer) scheduler.trackIndex.get(key)).intValue()) != null && ((TrackBase) scheduler.tracks.get(((Integer) scheduler.trackIndex.get(key)).intValue())).range != FrameSpan.EMPTY)
			request.startKey = (TrackKey) key;
		else
			throw new IllegalStateException();
		return this;
	}
	
	@Override
	public RangeRequest end(TrackKey endKey)
	{
		return setEnd((Enum) endKey);
	}
	
	public RangeRequest setEnd(Enum key)
	{
		if(key == null || scheduler.trackIndex.containsKey(key) && scheduler.tracks.get(((Integer) scheduler.trackIndex.get(key)).intValue()) != null && ((TrackBase) scheduler.tracks.get(((Integer) scheduler.trackIndex.get(key)).intValue())).range != FrameSpan.EMPTY)
			request.endKey = (TrackKey) key;
		else
			throw new IllegalStateException();
		return this;
	}
	
	@Override
	public RangeRequest start(TrackKey startKey)
	{
		return setStart((Enum) startKey);
	}

	@Override
	public void select(TrackKey qualifier, boolean applyNextOnly)
	{
		setKey((Enum) qualifier, applyNextOnly);
	}

	/**
	 * When applyNextOnly is true the condition starts as TBD, so run waits for the span after the
	 * one currently published; replacing the whole object also drops any state resolved for the
	 * previous key.
	 */
	public void setKey(Enum qualifier, boolean applyNextOnly)
	{
		if(qualifier == null)
			throw new IllegalArgumentException();
		request.selection = new KeyCondition((TrackKey) qualifier, applyNextOnly);
	}

	@Override
	public void cancel()
	{
		// On its next pass, run finishes the session and unlinks the request.
		request.cancelled = true;
	}
}
