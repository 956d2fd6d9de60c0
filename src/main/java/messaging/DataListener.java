/*
 * Client callback receiving a topic and its deserialized payload during dispatch.
 */
package messaging;

public interface DataListener extends Listener {

    void onData(MessageType messageType, Object data);

}
