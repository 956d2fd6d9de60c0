/*
 * Builds the encoder's MediaFormat on demand, fixing the profile and bit rate on top of the AAC
 * mime, rate and channel count.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import media.MediaFormatProvider;

/**
 * The AAC encoder's format: AAC-LC, 48 kHz, stereo, as the RTMP streams announce it.
 */
class AudioFormatProvider implements MediaFormatProvider {

    /**
     * Bits per second for both channels together: 128 kbit/s.
     */
    private static final int BIT_RATE = 128000;

    AudioFormatProvider(Context context) {
    }

    @Override
    public MediaFormat getMediaFormat() {
        // A new format on each call, so a caller's changes don't reach the next one.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        return format;
    }
}
