package rtmp;

/**
 * Told that the codec's outQueue holds data to write.
 */
public interface ChunkSink {
    void flush();
}
