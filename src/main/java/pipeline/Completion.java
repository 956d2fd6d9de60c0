/*
 * Mutable holder passed to onData, carrying a next DataCallback, a position and byte count, and a
 * finished flag.
 */
package pipeline;

public class Completion {
	public DataCallback nextHandler;
	public int position, byteCount;
	public boolean finished;
}
