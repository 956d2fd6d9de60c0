package media;

import android.media.MediaFormat;

/**
 * Single-method interface for any source that can supply a MediaFormat.
 */
public interface MediaFormatProvider {

    /**
     * Returns the {@link MediaFormat}.
     */
    MediaFormat getMediaFormat();
}
