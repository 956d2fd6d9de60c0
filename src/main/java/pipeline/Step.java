/*
 * Takes key and delta frames and then finish once at the end of the stream; data, offset and
 * length mark each frame inside a buffer that the receiver may keep.
 */
package pipeline;

/**
 * Video side of a stream: H.264 access units in order, ids rising by one per frame, timestamps in
 * ms. Buffers are handed on, not copied.
 */
public interface Step
{
	void writeKeyFrame(int frameId, long timestamp, byte[] data, int offset, int length);

	void writeDeltaFrame(int frameId, long timestamp, byte[] data, int offset, int length);

	void finish();
}
