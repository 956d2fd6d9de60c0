/*
 * Mutable record that a Reader fills with where the data landed and the length of the next chunk.
 */
package pipeline;

public class ReadRequest {
	public Reader reader;
	public Object source;
	public int offset, length, nextLength;
}
