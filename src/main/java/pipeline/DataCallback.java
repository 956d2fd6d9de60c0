/*
 * A single callback that receives a range of a buffer plus a Completion to fill in.
 */
package pipeline;

public interface DataCallback {
	void onData(Object source, byte[] buffer, int position, int byteCount, Completion completion);
}
