/*
 * Converts RtmpServerSettings to and from an Android Bundle under fixed "RTMPServerSettings."
 * keys; write and read are the interface entry points and delegate to the typed methods.
 */
package settings;

import android.os.Bundle;

import app.bundle.BundleReader;
import app.bundle.BundleWriter;

final class RtmpServerSettingsSerializer implements BundleWriter, BundleReader {

   RtmpServerSettingsSerializer(){
   }

   @Override
   public void write( Object instance, Bundle bundle ){
      writeSettings( (RtmpServerSettings) instance, bundle );
   }

   @Override
   public Object read( Bundle bundle ){
      return readSettings( bundle );
   }

   public void writeSettings( RtmpServerSettings settings, Bundle bundle ){
      // A null settings object adds nothing, so a bundle written from null reads back as null,
      // provided it held no port key before.
      if( settings != null ){
         bundle.putInt( "RTMPServerSettings.port", settings.port );
         bundle.putString( "RTMPServerSettings.url", settings.url );
         bundle.putString( "RTMPServerSettings.app", settings.app );
         bundle.putString( "RTMPServerSettings.streamID", settings.streamId );
      }
   }

   public RtmpServerSettings readSettings( Bundle bundle ){
      // The port key alone decides presence; missing url, app or streamID entries come back as
      // null from getString.
      return !bundle.containsKey( "RTMPServerSettings.port" ) ? null :
            new RtmpServerSettings( bundle.getInt( "RTMPServerSettings.port", -1 ),
                                 bundle.getString( "RTMPServerSettings.url" ),
                                 bundle.getString( "RTMPServerSettings.app" ),
                                 bundle.getString( "RTMPServerSettings.streamID" ) );
   }

}
