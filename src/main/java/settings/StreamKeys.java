package settings;

import casting.RtmpClientState;
import casting.ServiceState;
import casting.StreamState;
import messaging.MessageType;
import state.GeneralState;
import state.RtmpClientRemoval;
import state.RtmpServerState;
import state.StreamRemoval;

/**
 * Each message type is bound to one key or serializer when the class is initialised.
 */
public class StreamKeys {

   /**
    * defaultKey and emptyKey are both raw types, each from its own createRaw call.
    */
   public static final MessageType defaultKey = MessageType.createRaw();
   public static final MessageType paidStatusKey = MessageType.create( PaidStatusKeys.paidStatus );
   public static final MessageType streamingTargetKey = MessageType.create( StreamingTarget.serializer );
   /**
    * stopStreamingAltKey and stopStreamingKey wrap different key objects that share the name
    * "StopStreaming".
    */
   public static final MessageType stopStreamingAltKey = MessageType.create( StopStreamingAltKeys.stopStreaming );
   public static final MessageType rtmpServerKey = MessageType.create( RtmpServerSettings.serializer );
   public static final MessageType emptyKey = MessageType.createRaw();
   public static final MessageType stopStreamingKey = MessageType.create( StopStreamingKeys.stopStreaming );
   public static final MessageType streamingKey = MessageType.create( ServiceState.serializer );
   public static final MessageType rtmpKey = MessageType.create( GeneralState.serializer );
   public static final MessageType streamTargetKey = MessageType.create( StreamState.serializer );
   public static final MessageType serviceKey = MessageType.create( StreamRemoval.key );
   public static final MessageType ingestKey = MessageType.create( RtmpServerState.serializer );
   public static final MessageType targetKey = MessageType.create( RtmpClientState.serializer );
   public static final MessageType settingsKey = MessageType.create( RtmpClientRemoval.key );

}
