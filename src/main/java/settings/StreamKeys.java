/*
 * Declares the message types used between components as static constants, each built either raw or
 * from the serializer or key object of the payload it carries. Several wrap the Bundle serializers
 * in this package, so a message's payload layout is set by that serializer's key names.
 */
package settings;

import casting.RtmpClientState;
import casting.ServiceState;
import casting.StreamState;
import messaging.MessageType;
import state.GeneralState;
import state.RtmpClientRemoval;
import state.RtmpServerState;
import state.StreamRemoval;

public class StreamKeys {

   /**
    * stateRequestKey and stopRtmpServerKey are both raw types, each from its own createRaw call.
    */
   public static final MessageType stateRequestKey = MessageType.createRaw();
   public static final MessageType paidStatusKey = MessageType.create( PaidStatusKeys.paidStatus );
   public static final MessageType streamingTargetKey = MessageType.create( StreamingTarget.serializer );
   /**
    * stopOutgoingStreamKey and disconnectClientKey wrap different key objects that share the name
    * "StopStreaming".
    */
   public static final MessageType stopOutgoingStreamKey = MessageType.create( StopStreamingAltKeys.stopStreaming );
   /**
    * Built from RtmpServerSettingsSerializer, so the payload is the four "RTMPServerSettings."
    * entries, and null settings add no entries and read back as null.
    */
   public static final MessageType rtmpServerKey = MessageType.create( RtmpServerSettings.serializer );
   public static final MessageType stopRtmpServerKey = MessageType.createRaw();
   public static final MessageType disconnectClientKey = MessageType.create( StopStreamingKeys.stopStreaming );
   public static final MessageType serviceStateKey = MessageType.create( ServiceState.serializer );
   public static final MessageType generalStateKey = MessageType.create( GeneralState.serializer );
   public static final MessageType streamStateKey = MessageType.create( StreamState.serializer );
   /**
    * The two removal types wrap a key object rather than a serializer field, unlike the state
    * types around them.
    */
   public static final MessageType streamRemovalKey = MessageType.create( StreamRemoval.key );
   public static final MessageType rtmpServerStateKey = MessageType.create( RtmpServerState.serializer );
   public static final MessageType rtmpClientStateKey = MessageType.create( RtmpClientState.serializer );
   public static final MessageType rtmpClientRemovalKey = MessageType.create( RtmpClientRemoval.key );

}
