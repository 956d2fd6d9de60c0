/*
 * Service-side callback for a topic message whose data is never read, plus reply channel.
 */
package messaging;

public interface ReplyListener extends ServiceListener {

    void onReply(ReplyChannel messenger, MessageType messageType);

}
