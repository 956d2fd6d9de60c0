/*
 * Client callback for a topic message whose data is not deserialized.
 */
package messaging;

public interface SignalListener extends Listener {

    void onSignal(MessageType messageType);

}
