package streams;

import media.MediaSession;
import pipeline.Step;
import status.Track;

/**
 * Joins a video step and an audio track into one session.
 */
public class StreamPair implements MediaSession
{
    private final Step video;
    private final Track audio;

    private StreamPair(Step video, Track audio)
    {
        this.video = video;
        this.audio = audio;
    }

    /**
     * Video frames go to video, audio frames to audio; finish reaches each once, even when both are
     * the same object. Audio is finished first: a converting track still writes what it holds.
     */
    public static MediaSession combine(Step video, Track audio)
    {
        if(video == audio && video instanceof MediaSession)
            return (MediaSession) video;
        return new StreamPair(video, audio);
    }

    public static MediaSession wrap(MediaSession session)
    {
        return session;
    }

    @Override
    public void writeKeyFrame(int frameId, long timestamp, byte[] data, int offset, int length)
    {
        video.writeKeyFrame(frameId, timestamp, data, offset, length);
    }

    @Override
    public void writeDeltaFrame(int frameId, long timestamp, byte[] data, int offset, int length)
    {
        video.writeDeltaFrame(frameId, timestamp, data, offset, length);
    }

    @Override
    public void writeAudioFrame(int frameId, long timestamp, byte[] data, int offset, int length)
    {
        audio.writeAudioFrame(frameId, timestamp, data, offset, length);
    }

    @Override
    public void finish()
    {
        try
        {
            audio.finish();
        }
        finally
        {
            if(video != audio)
                video.finish();
        }
    }
}
