package messaging;

/**
 * Service-side marker; dispatch treats any listener that is not a PayloadReplyListener as a ReplyListener.
 */
public interface ServiceListener {
}
