/*
 * Lets a consumer set fallback keys, select a key, or cancel playout.
 */
package media.stream;

public interface RangeRequest
{
	RangeRequest start(TrackKey startKey);
	RangeRequest end(TrackKey endKey);
	void select(TrackKey key, boolean applyNextOnly);
	void cancel();
}
