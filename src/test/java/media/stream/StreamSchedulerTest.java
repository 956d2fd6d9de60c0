/*
 * Drives StreamScheduler on a hand-advanced clock: sources are filled from the idleloop FLV
 * through FlvDemuxer or from hand-built clips, and a request routes chosen sources into a Recorder
 * while run() steps scheduler.run() every 5 ms. Recorder checks that ids count up from 0 and that
 * timestamps strictly rise, and it logs each video frame as a two-letter code. Marking wraps a
 * live session so its buffers can be told apart by identity. The tests cover key-frame switching,
 * audio not repeated across a switch, a request made during a cancel, waiting for a returning live
 * source, and another framing.
 */
package media.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import app.data.FlvDemuxer;
import app.data.ScreenHost;
import app.ratelimit.RateLimiter;
import codec.FilterFactory;
import codec.AudioCodec;
import codec.AudioFormat;
import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import media.MediaSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stream graph: the idle loop through FlvDemuxer and the scheduler, and the switch to a live source. */
@RunWith(RobolectricTestRunner.class)
public class StreamSchedulerTest {

    /** What a request writes: per video frame its key flag and whether it came from the live source. */
    static class Recorder implements MediaSession {
        /**
         * An identity set, because the loop and the live source demux the same file, so their
         * buffers are equal in content and differ only as objects.
         */
        final Set<byte[]> live = Collections.newSetFromMap(new IdentityHashMap<byte[], Boolean>());
        final List<String> video = new ArrayList<String>();
        final List<Byte> sounds = new ArrayList<Byte>();
        int audio;
        long lastVideo = Long.MIN_VALUE, lastAudio = Long.MIN_VALUE;

        private void video(int id, long ts, byte[] data, boolean key) {
            // Ids run 0, 1, 2… across every source the request plays, so the scheduler numbers
            // frames per request.
            assertEquals(video.size(), id);
            assertTrue(ts > lastVideo);
            lastVideo = ts;
            // The first letter is Q for live or W for the loop, the second K for key or d for
            // delta; for example, a live key frame is "QK".
            video.add((live.contains(data) ? "Q" : "W") + (key ? "K" : "d"));
        }

        public void writeKeyFrame(int id, long ts, byte[] data, int off, int len) { video(id, ts, data, true); }
        public void writeDeltaFrame(int id, long ts, byte[] data, int off, int len) { video(id, ts, data, false); }
        public void writeAudioFrame(int id, long ts, byte[] data, int off, int len) {
            assertEquals(audio++, id);
            // Keeps the first byte, which in clip() is the audio frame's index.
            sounds.add(data[off]);
            assertTrue(ts > lastAudio);
            lastAudio = ts;
        }
        public void finish() { }
    }

    /** Marks the live source's buffers on their way into the track. */
    static class Marking implements MediaSession {
        final MediaSession down;
        final Recorder recorder;
        Marking(MediaSession down, Recorder recorder) { this.down = down; this.recorder = recorder; }
        public void writeKeyFrame(int id, long ts, byte[] d, int o, int l) { recorder.live.add(d); down.writeKeyFrame(id, ts, d, o, l); }
        public void writeDeltaFrame(int id, long ts, byte[] d, int o, int l) { recorder.live.add(d); down.writeDeltaFrame(id, ts, d, o, l); }
        /**
         * Only video buffers are marked, since only video is coded by source.
         */
        public void writeAudioFrame(int id, long ts, byte[] d, int o, int l) { down.writeAudioFrame(id, ts, d, o, l); }
        public void finish() { down.finish(); }
    }

    /**
     * A one-element array, so the clock lambda reads the value run() advances.
     */
    private final long[] now = {0};
    private final RateLimiter meter = new RateLimiter();
    private final StreamScheduler scheduler = new StreamScheduler(ScreenHost.class, () -> now[0], AudioCodec.AVCC, AudioFormat.MP3_48K_STEREO, meter);
    private final Recorder recorder = new Recorder();

    private void run(int ms) {
        // From 0, run(3000) calls scheduler.run() 600 times and leaves the clock at 3000.
        for (int end = (int) now[0] + ms; now[0] < end; now[0] += 5)
            scheduler.run();
    }

    private void demux(MediaSession sink) throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        FlvDemuxer.demux(null, resources.openRawResource(R.raw.idleloop), sink, false, false);
    }

    private static String sources(List<String> frames) {
        StringBuilder s = new StringBuilder();
        for (String f : frames) {
            // Appends a letter whenever the source differs from the previous frame's, including at
            // the first frame; for example, W W Q Q W gives "WQW".
            if (s.length() == 0 || s.charAt(s.length() - 1) != f.charAt(0)) {
                // a change of source lands on a key frame
                assertEquals(f.charAt(0) + "K", f);
                s.append(f.charAt(0));
            }
        }
        return s.toString();
    }

    @Test
    public void idleLoopPlaysThenLiveSourceTakesOverAtKeyFrameAndHandsBack() throws Exception {
        // The WAITING source is filled once and finished; from then on the scheduler plays it as a
        // loop.
        MediaSession loop = scheduler.openFixedRateStream(ScreenHost.WAITING, AudioCodec.AVCC, AudioFormat.MP3_48K_STEREO, 28, -24);
        demux(loop);
        loop.finish();
        scheduler.request(AudioCodec.AVCC, AudioFormat.MP3_48K_STEREO, recorder).start(ScreenHost.WAITING).end(ScreenHost.WAITING)
            .select(ScreenHost.QUEST, false);

        // 3 s of a 2 s clip: it wraps, starting again at its first key frame
        run(3000);
        int keys = Collections.frequency(recorder.video, "WK");
        // Over 3 s: more than 90 video frames, at least 3 loop key frames and more than 110 audio
        // frames.
        assertTrue(recorder.video.size() > 90 && keys >= 3 && recorder.audio > 110);
        assertEquals("WK", recorder.video.get(0));
        // The bytes the request wrote were counted by the meter.
        assertTrue(meter.getRate() > 0);

        MediaSession live = scheduler.openStream(ScreenHost.QUEST, AudioCodec.AVCC, AudioFormat.MP3_48K_STEREO);
        demux(new Marking(live, recorder));
        // The live source plays for 500 ms, is finished, and the request falls back to the loop:
        // "WQW".
        run(500);
        live.finish();
        run(1500);
        assertEquals("WQW", sources(recorder.video));
    }

    /** A looping clip of four key frames 100 ms apart and audio frames at these times, each frame's byte its number. */
    private void clip(ScreenHost key, long... audio) {
        MediaSession clip = scheduler.openFixedRateStream(key, AudioCodec.AVCC, AudioFormat.MP3_48K_STEREO, 100, 40);
        for (int i = 0; i < 4; i++)
            clip.writeKeyFrame(i + 1, i * 100, new byte[1], 0, 1);
        for (int i = 0; i < audio.length; i++)
            clip.writeAudioFrame(i + 1, audio[i], new byte[] {(byte) i}, 0, 1);
        clip.finish();
    }

    @Test
    public void aSwitchPlaysEachAudioFrameOfTheNewTrackOnce() {
        // By 100 ms WAITING has played its audio bytes 0 and 1; after the switch QUEST plays its
        // bytes 0 to 3, each only once.
        clip(ScreenHost.WAITING, 0, 18, 118, 218);
        clip(ScreenHost.QUEST, 0, 60, 100, 140, 180);
        RangeRequest request = scheduler.request(AudioCodec.AVCC, AudioFormat.MP3_48K_STEREO, recorder);
        request.select(ScreenHost.WAITING, false);
        run(100);
        request.select(ScreenHost.QUEST, false);
        run(200);
        assertEquals(Arrays.asList((byte) 0, (byte) 1, (byte) 0, (byte) 1, (byte) 2, (byte) 3), recorder.sounds);
    }

    @Test
    public void requestMadeWhileACancelledOneIsUnlinkedStillPlays() {
        clip(ScreenHost.WAITING, 0, 40, 80);
        // the cancelled request's session asks for the next one as run finishes it
        scheduler.request(AudioCodec.AVCC, AudioFormat.MP3_48K_STEREO, new Recorder() {
            @Override
            public void finish() { scheduler.request(AudioCodec.AVCC, AudioFormat.MP3_48K_STEREO, recorder).start(ScreenHost.WAITING); }
        }).cancel();
        run(300);
        assertTrue(recorder.audio > 0);
    }

    @Test
    public void requestWaitsWhileItsLiveSourceIsGoneAndPlaysTheNextOne() throws Exception {
        // There is no loop here, only QUEST, which ends after 500 ms; the request then waits 3 s
        // with no source.
        MediaSession live = scheduler.openStream(ScreenHost.QUEST, AudioCodec.AVCC, AudioFormat.MP3_48K_STEREO);
        demux(live);
        scheduler.request(AudioCodec.AVCC, AudioFormat.MP3_48K_STEREO, recorder).start(ScreenHost.QUEST).end(ScreenHost.QUEST)
            .select(ScreenHost.QUEST, false);
        run(500);
        live.finish();
        run(3000);
        int played = recorder.video.size();
        // A new stream under the same key resumes the request.
        demux(scheduler.openStream(ScreenHost.QUEST, AudioCodec.AVCC, AudioFormat.MP3_48K_STEREO));
        run(500);
        assertTrue(recorder.video.size() > played);
    }

    @Test
    public void requestInAnotherFramingGoesThroughTheEventRule() {
        // The scheduler works in ANNEXB while the request asks for AVCC; the FilterFactory event
        // rule lets the request be built.
        StreamScheduler annexB = new StreamScheduler(ScreenHost.class, () -> now[0], AudioCodec.ANNEXB, AudioFormat.MP3_48K_STEREO, meter);
        annexB.addEventRule(FilterFactory.INSTANCE);
        assertNotNull(annexB.request(AudioCodec.AVCC, AudioFormat.MP3_48K_STEREO, recorder));
    }
}
