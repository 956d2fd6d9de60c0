/*
 * Immutable RTMP server configuration of port, url, app and stream id; the shared static
 * serializer converts it to and from an Android Bundle.
 */
package settings;

public class RtmpServerSettings {

   public static final RtmpServerSettingsSerializer serializer = new RtmpServerSettingsSerializer();

   public final int port;
   public final String url;
   public final String app;
   public final String streamId;

   public RtmpServerSettings( int port, String url, String app, String streamId ){
      this.port = port;
      this.url = url;
      this.app = app;
      this.streamId = streamId;
   }

}
