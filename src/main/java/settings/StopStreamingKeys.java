/*
 * Holds the StopStreaming string serializer wrapped by StreamKeys.disconnectClientKey.
 */
package settings;

import app.bundle.StringSerializer;

public class StopStreamingKeys {

   public static final StringSerializer stopStreaming = new StringSerializer("StopStreaming");

}
