/*
 * Converts StreamingTarget to and from an Android Bundle as five string entries under
 * "StreamingTarget." keys, with write and read delegating to the typed methods.
 */
package settings;

import android.os.Bundle;

import app.bundle.BundleReader;
import app.bundle.BundleWriter;

final class StreamingTargetSerializer implements BundleWriter, BundleReader {

   StreamingTargetSerializer(){
   }

   @Override
   public void write( Object instance, Bundle bundle ){
      writeTarget( (StreamingTarget) instance, bundle );
   }

   @Override
   public Object read( Bundle bundle ){
      return readTarget( bundle );
   }

   public void writeTarget( StreamingTarget target, Bundle bundle ){
      // Null writes nothing, so the name key stays absent and readTarget returns null for that
      // bundle unless it held the key before.
      if( target != null ){
         bundle.putString( "StreamingTarget.name", target.name );
         bundle.putString( "StreamingTarget.host", target.host );
         bundle.putString( "StreamingTarget.url", target.url );
         bundle.putString( "StreamingTarget.app", target.app );
         bundle.putString( "StreamingTarget.streamID", target.streamId );
      }
   }

   public StreamingTarget readTarget( Bundle bundle ){
      // Only the name key is checked; absent host, url, app or streamID entries come back null, so
      // a target may hold null fields.
      return !bundle.containsKey( "StreamingTarget.name" ) ? null :
            new StreamingTarget( bundle.getString( "StreamingTarget.name" ),
                                 bundle.getString( "StreamingTarget.host" ),
                                 bundle.getString( "StreamingTarget.url" ),
                                 bundle.getString( "StreamingTarget.app" ),
                                 bundle.getString( "StreamingTarget.streamID" ) );
   }

}
