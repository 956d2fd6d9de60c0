/*
 * Lists AAC channel configurations, each pre-shifted three bits to sit beside the sample-rate
 * bits.
 */
package rtmp;

public enum ChannelLayout {
    MONO(1),
    STEREO(2),
    FRONT_THREE(3),
    DIAMOND(4),
    SURROUND(5),
    FIVE_PLUS_ONE(6),
    SEVEN_PLUS_ONE(7);

    final int shifted;

    ChannelLayout(int layout) {
        this.shifted = layout << 3;
    }
}
