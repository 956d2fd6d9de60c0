package settings;

/**
 * Immutable start settings of the casting service; serializer moves them through a Bundle.
 */
public class ServiceSettings {

   public static final ServiceStartConfigSerializer serializer = new ServiceStartConfigSerializer();

   public final String name;
   public final int port;
   /**
    * The paid flag.
    */
   public final boolean allowRemote;

   public ServiceSettings( String name, int port, boolean allowRemote ){
      this.name = name;
      this.port = port;
      this.allowRemote = allowRemote;
   }

}
