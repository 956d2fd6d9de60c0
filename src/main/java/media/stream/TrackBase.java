/*
 * Span and closed flag each track publishes; volatile so run sees writers' updates.
 */
package media.stream;

class TrackBase
{
	volatile FrameSpan range;
	volatile boolean closed;

	TrackBase()
	{
		this.range = FrameSpan.EMPTY;
		this.closed = false;
	}
}
