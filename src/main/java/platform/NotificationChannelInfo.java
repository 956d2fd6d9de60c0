package platform;

/**
 * A notification channel created by {@link NotificationHelper#createChannel}.
 */
public final class NotificationChannelInfo {

    public final String id;
    public final String name;

    NotificationChannelInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
