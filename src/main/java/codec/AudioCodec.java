/*
 * Exactly two instances exist, because the constructor is private, so the framings can be compared
 * by identity; lengthPrefixed is true only for AVCC.
 */
package codec;

import media.Event;

/**
 * The video framing of H.264 access units: length-prefixed NAL units (AVCC) or start codes
 * (Annex B).
 */
public final class AudioCodec implements Event
{
    public static final AudioCodec AVCC = new AudioCodec(true);
    public static final AudioCodec ANNEXB = new AudioCodec(false);

    public final boolean lengthPrefixed;

    private AudioCodec(boolean lengthPrefixed)
    {
        this.lengthPrefixed = lengthPrefixed;
    }
}
