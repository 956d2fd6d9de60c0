/*
 * Lists AAC object types, each stored shifted left three bits to fill the top five bits of the
 * first config byte.
 */
package rtmp;

public enum AacProfile {
    AAC_MAIN(1),
    AAC_LC(2),
    AAC_SSR(3),
    AAC_LTP(4),
    ER_AAC_LC(17),
    ER_AAC_LTP(19),
    ER_AAC_LD(23);

    final int shifted;

    private AacProfile(int profile) {
        this.shifted = profile << 3;
    }
}
