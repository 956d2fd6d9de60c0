/*
 * Playout states; RequestState starts in WAITING.
 */
package media.stream;

public enum StreamState
{
	WAITING,
	STREAMING,
	LAGGING,
	IDLING;
}
