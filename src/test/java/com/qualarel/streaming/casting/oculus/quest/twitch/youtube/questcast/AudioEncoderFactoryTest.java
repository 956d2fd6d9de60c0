/*
 * Tests AudioEncoderFactory's MP3-to-AAC conversion with Robolectric MediaCodec shadows that run
 * ffmpeg as an external process. transcode joins the factory's converter with a collecting session
 * through StreamPair.combine. It feeds in the first eight MP3 frames demuxed from the idle-loop
 * resource, then finishes the track. Units checks every audio unit written, and Rule counts drop
 * callbacks, which must stay zero. The tests cover real transcoding and the silent frames produced
 * when audio is off.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.data.FlvDemuxer;
import codec.AudioFormat;
import codec.LookupTables;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import media.MediaSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import streams.StreamPair;

/**
 * The audio rule on the idle loop's MP3. Robolectric's MediaCodec has no codecs of its own: here
 * its codec hook runs Debian's ffmpeg over all input so far and hands on what is new.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioEncoderFactoryTest {

    static class Ffmpeg implements ShadowMediaCodec.CodecConfig.Codec {
        private final String[] args;
        private final boolean adts;
        /**
         * All input so far; each process call appends to it and runs ffmpeg over the whole. done
         * counts bytes handed on in raw mode and access units in ADTS mode.
         */
        private byte[] input = new byte[0];
        private int done;

        Ffmpeg(boolean adts, String... args) {
            this.adts = adts;
            this.args = args;
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            // An empty input buffer marks the end of the stream.
            boolean end = !in.hasRemaining();
            int old = input.length;
            input = Arrays.copyOf(input, old + in.remaining());
            in.get(input, old, input.length - old);
            byte[] result = run(end);
            if (!adts) {
                // Raw mode hands on the next bytes not yet given, limited by the room in out; the
                // rest waits for later calls.
                int n = Math.min(result.length - done, out.remaining());
                out.put(result, done, n);
                done += n;
                return;
            }
            // raw access units out of the ADTS frames; the last two may still change until the end
            List<int[]> units = new ArrayList<int[]>();
            // The ADTS frame length is the 13-bit field spread over header bytes 3 to 5 and
            // includes the 7-byte header. The payload therefore starts at p + 7 and is that length
            // minus 7.
            for (int p = 0; p + 7 <= result.length; p += ((result[p + 3] & 3) << 11 | (result[p + 4] & 255) << 3 | (result[p + 5] & 255) >> 5))
                units.add(new int[] {p + 7, ((result[p + 3] & 3) << 11 | (result[p + 4] & 255) << 3 | (result[p + 5] & 255) >> 5) - 7});
            // At most one unit leaves per call. For example, with 5 units parsed before the end,
            // only units 0 to 2 may go; once the end is reached, all 5 may.
            if (done < (end ? units.size() : units.size() - 2)) {
                int[] unit = units.get(done++);
                out.put(result, unit[0], unit[1]);
            }
        }

        /** Until the end, a run that fails gives nothing yet (ffmpeg's MP3 reader wants two frames). */
        private byte[] run(boolean end) {
            try {
                File in = File.createTempFile("codec", ".in"), out = File.createTempFile("codec", ".out");
                Files.write(in.toPath(), input);
                List<String> command = new ArrayList<String>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
                command.addAll(Arrays.asList(args));
                // The IN placeholder becomes the input path, and the output path goes last.
                command.set(command.indexOf("IN"), in.getPath());
                command.add(out.getPath());
                // Process output goes to a log file rather than an unread pipe, so waitFor cannot
                // stall on a full pipe.
                int status = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(File.createTempFile("codec", ".log")).start().waitFor();
                // A failed run is allowed only before the end of the stream, and then yields no
                // bytes.
                assertTrue(status == 0 || !end);
                byte[] result = status == 0 ? Files.readAllBytes(out.toPath()) : new byte[0];
                in.delete();
                out.delete();
                return result;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    static class Rule extends AudioEncoderFactory {
        /**
         * Both drop hooks add to this; transcode requires it to stay 0.
         */
        int drops;

        Rule(Context context, boolean enableAudio) {
            super(context, null, new AudioFormatProvider(context), enableAudio);
        }

        @Override
        protected void onAudioDropped() {
            drops++;
        }

        @Override
        protected void onTranscodingDropped() {
            drops++;
        }
    }

    /** Collects the rule's output; ids, times and finish checked as the fixed-rate track does. */
    static class Units implements MediaSession {
        final List<byte[]> units = new ArrayList<byte[]>();
        long last = Long.MIN_VALUE;
        boolean finished;

        public void writeKeyFrame(int id, long ts, byte[] d, int o, int l) { }
        public void writeDeltaFrame(int id, long ts, byte[] d, int o, int l) { }

        @Override
        public void writeAudioFrame(int id, long ts, byte[] data, int off, int len) {
            // Units must not arrive after finish, ids must run 0, 1, 2 in order, and timestamps
            // must strictly rise. The copy keeps each unit's bytes as they were written.
            assertFalse(finished);
            assertEquals(units.size(), id);
            assertTrue(ts > last);
            last = ts;
            units.add(Arrays.copyOfRange(data, off, off + len));
        }

        @Override
        public void finish() {
            finished = true;
        }
    }

    /** Feeds the idle loop's first eight MP3 frames to the rule's track, joined as the scheduler joins it. */
    private Units transcode(Rule rule) throws Exception {
        final Units units = new Units();
        // The demux callback forwards only audio frames with ids below 8 to the joined track.
        final MediaSession track = StreamPair.combine(units, rule.convert(AudioFormat.MP3_48K_STEREO, AudioFormat.AAC_48K_STEREO, units));
        Context context = RuntimeEnvironment.getApplication();
        FlvDemuxer.demux(null, context.getResources().openRawResource(R.raw.idleloop), new MediaSession() {
            public void writeKeyFrame(int id, long ts, byte[] d, int o, int l) { }
            public void writeDeltaFrame(int id, long ts, byte[] d, int o, int l) { }
            public void writeAudioFrame(int id, long ts, byte[] d, int o, int l) {
                if (id < 8)
                    track.writeAudioFrame(id, ts, d, o, l);
            }
            public void finish() { }
        }, false, false);
        track.finish();
        assertTrue(units.finished);
        assertEquals(0, rule.drops);
        return units;
    }

    @Test
    public void idleLoopMp3BecomesAacAccessUnits() throws Exception {
        // The MP3 decoder shadow writes raw 16-bit little-endian PCM. The AAC encoder shadow reads
        // that PCM as 48 kHz stereo and writes bit-exact ADTS, which Ffmpeg splits into raw access
        // units.
        ShadowMediaCodec.addDecoder("audio/mpeg", new ShadowMediaCodec.CodecConfig(4096, 65536,
            new Ffmpeg(false, "-f", "mp3", "-i", "IN", "-f", "s16le")));
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096,
            new Ffmpeg(true, "-f", "s16le", "-ar", "48000", "-ac", "2", "-i", "IN", "-c:a", "aac", "-b:a", "128k", "-flags", "+bitexact", "-f", "adts")));
        Rule rule = new Rule(RuntimeEnvironment.getApplication(), true);
        // The same format on both sides gives no converter, so convert returns null.
        assertEquals(null, rule.convert(AudioFormat.AAC_48K_STEREO, AudioFormat.AAC_48K_STEREO, new Units()));

        List<byte[]> units = transcode(rule).units;
        assertTrue(units.size() >= 6);
        for (byte[] unit : units)
            // a raw AAC frame of a stereo stream opens with a channel pair element, not an MP3 sync word
            assertEquals(0x20, unit[0] & 0xE0);
    }

    @Test
    public void withoutAudioEnabledEachFrameIsTheSilentOne() throws Exception {
        // eight MP3 frames span 168 ms: eight AAC frames (0 to 149 ms) stand in for them
        List<byte[]> units = transcode(new Rule(RuntimeEnvironment.getApplication(), false)).units;
        assertEquals(8, units.size());
        for (byte[] unit : units)
            assertArrayEquals(LookupTables.createSilentAacFrame(), unit);
    }
}
