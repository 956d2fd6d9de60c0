/*
 * Turns the untyped onReplyWithData into a typed onRequest through an unchecked cast, so a payload
 * of the wrong type fails only where it is used as T.
 */
package messaging;

/**
 * Service-side listener that gets a client's request with its typed payload.
 */
public interface RequestHandler<T> extends PayloadReplyListener {

    void onRequest(ReplyChannel replyChannel, MessageType messageType, T data);

    @Override
    @SuppressWarnings("unchecked")
    default void onReplyWithData(ReplyChannel replyChannel, MessageType messageType, Object data) {
        onRequest(replyChannel, messageType, (T) data);
    }

}
