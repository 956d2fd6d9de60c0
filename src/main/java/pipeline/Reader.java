/*
 * Copies data into a buffer at a position and reports the result through a ReadRequest.
 */
package pipeline;

public interface Reader {
	void read(byte[] buffer, int readPosition, int maxBytes, ReadRequest request);
}
