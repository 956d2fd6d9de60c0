/*
 * Immutable record of one enqueued byte range together with its source and owning queue; data
 * refers to the caller's array.
 */
package queue;

class QueuedChunk {
	final BufferedQueue owner;
	public final Object source;
	public final byte[] data;
	public final int offset, length;
	
	public QueuedChunk(BufferedQueue owner, Object source, byte[] data, int offset, int length) {
		this.owner = owner;
		this.source = source;
		this.data = data;
		this.offset = offset;
		this.length = length;
	}
}
