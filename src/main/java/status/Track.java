package status;

/**
 * Audio side of a stream: one frame per call, ids rising by one, timestamps in ms. Buffers are
 * handed on, not copied.
 */
public interface Track
{
    void writeAudioFrame(int frameId, long timestamp, byte[] data, int offset, int length);

    void finish();
}
