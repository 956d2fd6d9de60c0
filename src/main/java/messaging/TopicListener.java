/*
 * Turns the untyped onData into a typed onMessage through an unchecked cast; erasure leaves the
 * payload unchecked until it is used as T.
 */
package messaging;

/**
 * Client-side listener that gets a topic's payload with its type.
 */
public interface TopicListener<T> extends DataListener {

    void onMessage(MessageType messageType, T data);

    @Override
    @SuppressWarnings("unchecked")
    default void onData(MessageType messageType, Object data) {
        onMessage(messageType, (T) data);
    }

}
