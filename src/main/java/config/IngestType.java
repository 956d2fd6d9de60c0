/*
 * Ingest kinds stored in settings and stream targets; each carries a drawable resource id, and all
 * four use the same drawable.
 */
package config;

import com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.R;

public enum IngestType {

    RTMP( R.drawable.playbutton ),
    YOUTUBE( R.drawable.playbutton),
    TWITCH( R.drawable.playbutton),
    CUSTOM( R.drawable.playbutton);

    public final int drawableRes;

    IngestType( int drawableRes ){
        this.drawableRes = drawableRes;
    }

}
