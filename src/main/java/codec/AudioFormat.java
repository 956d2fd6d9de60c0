/*
 * Describes an audio stream by kind, rate, channel count and AAC profile, with two shared
 * constants for the outgoing and idle streams. equals and hashCode let equal formats, such as two
 * separately built AAC 48 kHz stereo LC instances, act as the same key.
 */
package codec;

import rtmp.AacProfile;

/**
 * An audio format: kind, sample rate, channels and, for AAC, the profile. Compared by value.
 */
public final class AudioFormat implements Target
{
    public enum Kind
    {
        AAC("audio/mp4a-latm"),
        MP3("audio/mpeg");

        /**
         * The MediaFormat mime type.
         */
        public final String mime;

        Kind(String mime)
        {
            this.mime = mime;
        }
    }

    /**
     * What the outgoing streams carry.
     */
    public static final AudioFormat AAC_48K_STEREO = new AudioFormat(Kind.AAC, 48000, 2, AacProfile.AAC_LC);
    /**
     * The idle loop's audio.
     */
    public static final AudioFormat MP3_48K_STEREO = new AudioFormat(Kind.MP3, 48000, 2, null);

    public final Kind kind;
    public final int sampleRate;
    public final int channels;
    /**
     * Null unless kind is AAC.
     */
    public final AacProfile profile;

    public AudioFormat(Kind kind, int sampleRate, int channels, AacProfile profile)
    {
        this.kind = kind;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.profile = profile;
    }

    @Override
    public boolean equals(Object o)
    {
        if(!(o instanceof AudioFormat))
            return false;
        AudioFormat f = (AudioFormat) o;
        // kind, an enum, and profile are compared with ==, so the profiles match only when they
        // are the same instance or both null.
        return kind == f.kind && sampleRate == f.sampleRate && channels == f.channels && profile == f.profile;
    }

    @Override
    public int hashCode()
    {
        // Uses the same four fields as equals, with 0 for a null profile, so equal formats always
        // hash alike.
        return ((kind.hashCode() * 31 + sampleRate) * 31 + channels) * 31 + (profile == null ? 0 : profile.hashCode());
    }
}
