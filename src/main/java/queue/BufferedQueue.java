/*
 * Bounded FIFO of byte chunks that is drained through read. enqueue keeps a reference to the
 * caller's array rather than a copy, and signals the listener only when the queue goes from empty
 * to one chunk. setReadableListener replays the head chunk the first time a listener is set. Each
 * read hands out one whole chunk and previews the next.
 */
package queue;

import pipeline.ReadRequest;
import pipeline.Reader;
import pipeline.ReadableListener;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class BufferedQueue implements Reader {
	private final Queue items;
	private ReadableListener readableListener = null;
	
	public BufferedQueue(int maxItems) {
		items = new ArrayBlockingQueue(maxItems);
	}
	
	public boolean enqueue(Object source, byte[] data, int position, int byteCount) {
		// offer returns false once maxItems chunks are waiting; no signal is sent then.
		boolean success = items.offer(new QueuedChunk(this, source, data, position, byteCount));
		if (success && items.size() == 1 && readableListener != null) {
			readableListener.onReadable(source, this, byteCount);
		}
		return success;
	}
	
	public void setReadableListener(ReadableListener l) {
		// Only the first listener set gets the replay; a later replacement waits for the next
		// empty-to-one signal.
		if (readableListener == null) {
			readableListener = l;
			QueuedChunk c = (QueuedChunk) items.peek();
			if (c != null) l.onReadable(c.source, this, c.length);
		} else {
			readableListener = l;
		}
	}
	
	@Override
	public void read(byte[] buffer, int readPosition, int maxBytes, ReadRequest request) {
		QueuedChunk c = (QueuedChunk) items.poll();
		if (c == null) {
			// On an empty queue only nextLength is set, and offset, length and source keep their
			// old values.
			request.nextLength = 0;
		} else {
			// The whole chunk is copied whatever maxBytes says, so the caller's buffer must fit it
			// from readPosition onward.
			System.arraycopy(c.data, c.offset, buffer, readPosition, c.length);
			request.offset = readPosition;
			request.length = c.length;
			c = (QueuedChunk) items.peek();
			if (c == null) {
				request.nextLength = 0;
			} else {
				// source is updated only when a next chunk exists, so it names the chunk that
				// nextLength describes.
				request.source = c.source;
				request.nextLength = c.length;
			}
		}
	}
}
