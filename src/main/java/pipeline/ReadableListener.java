/*
 * Told about a Reader and a byte count when data becomes available to read.
 */
package pipeline;

public interface ReadableListener {
	void onReadable(Object source, Reader reader, int available);
}
