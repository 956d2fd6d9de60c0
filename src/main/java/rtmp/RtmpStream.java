/*
 * Turns the session into an outbound-only stream: incoming audio and video are discarded. The
 * first onReady sets started and calls onStart exactly once. Each instance gets a random
 * non-negative epoch, and stop delegates to onStop without resetting started.
 */
package rtmp;

import media.MediaSession;
import java.util.Random;

abstract class RtmpStream extends RtmpSession implements MediaSession {
    protected boolean started = false;
    private static final Random random = new Random();

    public RtmpStream(ChunkSink sink, boolean client, String tcUrl, String appName, String streamName) {
        super(sink, client, random.nextInt() & 0X7FFFFFFF, tcUrl, appName, streamName);
    }

    @Override
    protected final void onAudio(int chunkStreamId, int timestamp, int messageStreamId, byte[] buf, int offset, int length) {
        // DO NOTHING
    }

    @Override
    protected final void onVideo(int chunkStreamId, int timestamp, int messageStreamId, byte[] buf, int offset, int length) {
        // DO NOTHING
    }

    @Override
    protected final void onReady() {
        if(!this.started) {
            this.started = true;
            this.onStart();
        }

    }

    @Override
    public final void stop() {
        this.onStop();
    }

    protected abstract void onStart();
    protected abstract void onStop();
}
