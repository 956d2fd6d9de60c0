package settings;

import app.bundle.StringKey;

public class StopStreamingKeys {

   /**
    * This uses the same "StopStreaming" name as StopStreamingAltKeys, but it is a separate key
    * instance.
    */
   public static final StringKey stopStreaming = new StringKey("StopStreaming");

}
