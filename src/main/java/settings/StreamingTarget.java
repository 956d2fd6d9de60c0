package settings;

/**
 * Immutable request to open an outgoing stream, moved through a Bundle by the shared serializer.
 */
public class StreamingTarget {

   public static final StreamingTargetSerializer serializer = new StreamingTargetSerializer();

   public final String name;
   public final String host;
   public final String url;
   public final String app;
   public final String streamId;

   public StreamingTarget( String name, String host, String url, String app, String streamId ){
      this.name = name;
      this.host = host;
      this.url = url;
      this.app = app;
      this.streamId = streamId;
   }

}
