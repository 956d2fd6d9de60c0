/*
 * Service-side callback for a topic message, with deserialized payload and reply channel.
 */
package messaging;

public interface PayloadReplyListener extends ServiceListener {

    void onReplyWithData(ReplyChannel messenger, MessageType messageType, Object o);

}
