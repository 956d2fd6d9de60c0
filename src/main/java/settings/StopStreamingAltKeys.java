/*
 * Holds the StopStreaming string serializer wrapped by StreamKeys.stopOutgoingStreamKey.
 */
package settings;

import app.bundle.StringSerializer;

public class StopStreamingAltKeys {

   public static final StringSerializer stopStreaming = new StringSerializer("StopStreaming");

}
