/*
 * Converts ServiceSettings to and from an Android Bundle under "ServiceStartConfig." keys; the
 * serviceName key marks a stored config, and read returns null without it.
 */
package settings;

import android.os.Bundle;

import app.bundle.BundleReader;
import app.bundle.BundleWriter;

public final class ServiceStartConfigSerializer implements BundleWriter, BundleReader {

   ServiceStartConfigSerializer(){
   }

   @Override
   public void write( Object instance, Bundle bundle ){
      writeConfig( (ServiceSettings) instance, bundle );
   }

   @Override
   public Object read( Bundle bundle ){
      return readConfig( bundle );
   }

   public void writeConfig( ServiceSettings config, Bundle bundle ){
      if( config != null ){
         bundle.putString( "ServiceStartConfig.serviceName", config.name );
         bundle.putInt( "ServiceStartConfig.servicePort", config.port );
         // allowRemote is written under the isPaid key; readConfig passes that key's value as the
         // third constructor argument.
         bundle.putBoolean( "ServiceStartConfig.isPaid", config.allowRemote );
      }
   }

   public ServiceSettings readConfig( Bundle bundle ){
      // getBoolean yields false when the isPaid entry is absent.
      return !bundle.containsKey( "ServiceStartConfig.serviceName" ) ? null :
            new ServiceSettings( bundle.getString( "ServiceStartConfig.serviceName" ),
                                 bundle.getInt( "ServiceStartConfig.servicePort", -1 ),
                                 bundle.getBoolean( "ServiceStartConfig.isPaid" ) );
   }

}
