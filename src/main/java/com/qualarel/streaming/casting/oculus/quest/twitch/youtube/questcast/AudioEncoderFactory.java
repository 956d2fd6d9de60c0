/*
 * Builds, for each conversion into the AAC target, a Transcoder that pushes source frames through
 * a MediaCodec decoder and encoder and passes AAC units on to the next track. Frames enter by
 * writeAudioFrame; drainDecoder hands PCM to encode, and drainEncoder hands each unit to write,
 * which stamps it from a count of output samples. The enabled flag is read by every Transcoder on
 * each frame, and codec time is summed for getLoad. finish releases both codecs, so it must be the
 * last call.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import app.scheduler.TaskRunner;
import codec.AudioFormat;
import codec.Target;
import codec.LookupTables;
import config.TargetRule;
import java.io.IOException;
import java.nio.ByteBuffer;
import media.MediaFormatProvider;
import status.Track;

/**
 * The audio rule: turns source audio (the idle loop's MP3, the headset's audio) into AAC-LC with
 * MediaCodec. While audio is not enabled, each AAC frame is the silent one.
 */
public abstract class AudioEncoderFactory implements TargetRule {

    /**
     * Samples in one AAC-LC frame.
     */
    private static final int FRAME_SAMPLES = 1024;
    /**
     * 10 ms in the microseconds MediaCodec takes; times FINISH_TRIES it bounds each end-of-stream
     * wait to 500 ms.
     */
    private static final long WAIT_US = 10000L;
    private static final int FINISH_TRIES = 50;

    private final MediaFormatProvider aacFormat;
    /**
     * Volatile so a change from another thread is seen by the next frame any Transcoder writes.
     */
    private volatile boolean enabled;

    private long busyNanos;
    private long sinceNanos;

    protected AudioEncoderFactory(Context context, TaskRunner taskRunner, MediaFormatProvider aacFormat, boolean enableAudio) {
        this.aacFormat = aacFormat;
        this.enabled = enableAudio;
        this.sinceNanos = System.nanoTime();
    }

    /**
     * Source audio was dropped: the decoder took no more input.
     */
    protected abstract void onAudioDropped();

    /**
     * The encoder is behind: decoded audio was dropped.
     */
    protected abstract void onTranscodingDropped();

    @Override
    public Class targetType() {
        return AudioFormat.class;
    }

    /**
     * Converts any other format into the default AAC; returns null for anything else or when no
     * codec can be had.
     */
    @Override
    public Track convert(Target from, Target to, Track down) {
        if (!AudioFormat.AAC_48K_STEREO.equals(to) || to.equals(from)) {
            return null;
        }
        AudioFormat source = (AudioFormat) from;
        MediaFormat aac = aacFormat.getMediaFormat();
        MediaCodec decoder = null;
        try {
            // Both codecs start only after both are configured; if any step throws, the decoder is
            // released and no track is made.
            decoder = MediaCodec.createDecoderByType(source.kind.mime);
            decoder.configure(sourceFormat(source), null, null, 0);
            MediaCodec encoder = MediaCodec.createEncoderByType(aac.getString(MediaFormat.KEY_MIME));
            encoder.configure(aac, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            decoder.start();
            encoder.start();
            // bytesPerFrame is two bytes per channel of decoded PCM, e.g. 4 for stereo; the rate
            // is the AAC format's.
            return new Transcoder(this, decoder, encoder, source.channels * 2, aac.getInteger(MediaFormat.KEY_SAMPLE_RATE), down);
        } catch (IOException | RuntimeException e) {
            if (decoder != null) {
                decoder.release();
            }
            return null;
        }
    }

    private static MediaFormat sourceFormat(AudioFormat source) {
        return MediaFormat.createAudioFormat(source.kind.mime, source.sampleRate, source.channels);
    }

    /**
     * Share of the time spent in the codecs since the last call, in percent.
     */
    public float getLoad() {
        synchronized (this) {
            long now = System.nanoTime();
            // 5 ms busy over a 100 ms window gives 5.0; an empty window gives 0 rather than
            // dividing by zero, and each call starts a new window.
            float load = now == sinceNanos ? 0f : busyNanos * 100f / (now - sinceNanos);
            busyNanos = 0L;
            sinceNanos = now;
            return load;
        }
    }

    /**
     * Takes the paid flag, as the constructor: true enables the real audio.
     */
    public void setAudioEnabled(boolean enableAudio) {
        enabled = enableAudio;
    }

    private void addBusy(long nanos) {
        synchronized (this) {
            busyNanos += nanos;
        }
    }

    /**
     * Decodes each source frame, re-encodes the PCM and writes the AAC access units to down with
     * their own ids, timed by the samples written.
     */
    static final class Transcoder implements Track {
        private final AudioEncoderFactory owner;
        private final MediaCodec decoder;
        private final MediaCodec encoder;
        private final int bytesPerFrame;
        private final int sampleRate;
        private final Track down;
        private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        private boolean first = true;
        private long startTime;
        /**
         * samplesIn counts PCM frames given to the encoder and times its input; samplesOut counts
         * written AAC frames, 1024 each, and times the output.
         */
        private long samplesIn;
        private long samplesOut;
        private int frameId;
        private byte[] silence;

        Transcoder(AudioEncoderFactory owner, MediaCodec decoder, MediaCodec encoder, int bytesPerFrame, int sampleRate, Track down) {
            this.owner = owner;
            this.decoder = decoder;
            this.encoder = encoder;
            this.bytesPerFrame = bytesPerFrame;
            this.sampleRate = sampleRate;
            this.down = down;
        }

        @Override
        public void writeAudioFrame(int id, long timestamp, byte[] data, int offset, int length) {
            if (first) {
                first = false;
                startTime = timestamp;
            }
            if (!owner.enabled) {
                // Silent frames up to this frame's time, on the same clock as encoded ones.
                if (silence == null) {
                    silence = LookupTables.createSilentAacFrame();
                }
                // Each silent frame moves the output clock 1024 samples, about 21.3 ms at 48 kHz:
                // a frame at 0 ms writes one (clock 21), a frame at 26 ms one more (clock 42).
                while (outputTime() <= timestamp) {
                    write(silence, 0, silence.length);
                }
                return;
            }
            long began = System.nanoTime();
            // A free input buffer is tried without waiting; if none, draining decoded output can
            // free one, and a second try waits up to WAIT_US.
            int index = decoder.dequeueInputBuffer(0);
            if (index < 0) {
                drainDecoder(false);
                index = decoder.dequeueInputBuffer(WAIT_US);
            }
            if (index < 0) {
                owner.onAudioDropped();
            } else {
                ByteBuffer in = decoder.getInputBuffer(index);
                in.clear();
                // Only what fits in the buffer is queued; its time is microseconds since the first
                // frame, e.g. a frame 40 ms in gets 40000.
                in.put(data, offset, Math.min(length, in.remaining()));
                decoder.queueInputBuffer(index, 0, in.position(), (timestamp - startTime) * 1000L, 0);
            }
            drainDecoder(false);
            owner.addBusy(System.nanoTime() - began);
        }

        /**
         * Ends both codecs, writes what they still hold, then finishes down.
         */
        @Override
        public void finish() {
            try {
                // With no frame written or audio off there is nothing to flush; the finally block
                // releases the codecs and finishes down even if flushing throws.
                if (!first && owner.enabled) {
                    // The decoder ends first so its last PCM is encoded before the encoder gets
                    // its own end of stream; a codec whose end was not queued is not drained.
                    if (endOfStream(decoder)) {
                        drainDecoder(true);
                    }
                    if (endOfStream(encoder)) {
                        drainEncoder(true);
                    }
                }
            } finally {
                decoder.release();
                encoder.release();
                down.finish();
            }
        }

        private boolean endOfStream(MediaCodec codec) {
            // Waits up to WAIT_US times FINISH_TRIES, 500 ms, for an input buffer, then queues an
            // empty buffer flagged end of stream.
            int index = codec.dequeueInputBuffer(WAIT_US * FINISH_TRIES);
            if (index < 0) {
                return false;
            }
            codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return true;
        }

        private long outputTime() {
            // Milliseconds of the next output frame, e.g. 3072 samples at 48000 Hz put it 64 ms
            // after startTime.
            return startTime + samplesOut * 1000L / sampleRate;
        }

        private void write(byte[] frame, int offset, int length) {
            long timestamp = outputTime();
            samplesOut += FRAME_SAMPLES;
            down.writeAudioFrame(frameId++, timestamp, frame, offset, length);
        }

        /**
         * Hands decoded PCM to the encoder; with untilEnd, waits for the decoder's end of stream.
         */
        private void drainDecoder(boolean untilEnd) {
            int tries = 0;
            while (true) {
                // Without untilEnd one empty poll ends the loop; with it each poll waits 10 ms and
                // 50 empty polls end it. Format and buffer-change notices are skipped uncounted.
                int index = decoder.dequeueOutputBuffer(info, untilEnd ? WAIT_US : 0L);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED || index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    continue;
                }
                if (index < 0) {
                    if (untilEnd && ++tries < FINISH_TRIES) {
                        continue;
                    }
                    return;
                }
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                ByteBuffer pcm = decoder.getOutputBuffer(index);
                pcm.position(info.offset);
                pcm.limit(info.offset + info.size);
                encode(pcm);
                decoder.releaseOutputBuffer(index, false);
                if (end) {
                    return;
                }
            }
        }

        private void encode(ByteBuffer pcm) {
            while (pcm.hasRemaining()) {
                int index = encoder.dequeueInputBuffer(0);
                if (index < 0) {
                    drainEncoder(false);
                    index = encoder.dequeueInputBuffer(WAIT_US);
                }
                if (index < 0) {
                    owner.onTranscodingDropped();
                    return;
                }
                ByteBuffer in = encoder.getInputBuffer(index);
                in.clear();
                // A chunk larger than one encoder buffer is spread over several; the duplicate's
                // limit cuts each slice without touching pcm's own limit.
                int size = Math.min(pcm.remaining(), in.remaining());
                ByteBuffer part = pcm.duplicate();
                part.limit(part.position() + size);
                in.put(part);
                pcm.position(pcm.position() + size);
                // Time is taken before the count grows: with 4-byte stereo frames a 4096-byte
                // slice is 1024 frames, so the next slice is 21333 µs later at 48 kHz.
                encoder.queueInputBuffer(index, 0, size, samplesIn * 1000000L / sampleRate, 0);
                samplesIn += size / bytesPerFrame;
            }
            drainEncoder(false);
        }

        /**
         * Writes each AAC access unit; the codec-config buffer is left out, RTMP sends its own.
         */
        private void drainEncoder(boolean untilEnd) {
            int tries = 0;
            while (true) {
                int index = encoder.dequeueOutputBuffer(info, untilEnd ? WAIT_US : 0L);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED || index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    continue;
                }
                if (index < 0) {
                    if (untilEnd && ++tries < FINISH_TRIES) {
                        continue;
                    }
                    return;
                }
                boolean end = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // The unit is copied out because the buffer goes back to the codec below; empty
                // buffers, such as a bare end of stream, write nothing.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    byte[] unit = new byte[info.size];
                    ByteBuffer out = encoder.getOutputBuffer(index);
                    out.position(info.offset);
                    out.get(unit);
                    write(unit, 0, unit.length);
                }
                encoder.releaseOutputBuffer(index, false);
                if (end) {
                    return;
                }
            }
        }
    }
}
