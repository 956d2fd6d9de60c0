package settings;

import app.bundle.StringKey;

public class StopStreamingAltKeys {

   public static final StringKey stopStreaming = new StringKey("StopStreaming");

}
