/*
 * A selected track key with its parity condition; TBD means the condition is not yet resolved.
 */
package media.stream;

class KeyCondition
{
	public final TrackKey key;
	public Tristate state;

	public KeyCondition(TrackKey key, boolean applyOnceOnly)
	{
		this.key = key;
		this.state = applyOnceOnly ? Tristate.TBD : Tristate.EITHER;
	}
}
