package protocol;

/**
 * The kinds of usage event, each with the packet id it has on the wire (codec.Block).
 */
public enum MessageType {
    SCREEN_CHANGE(2),
    STREAM_START(3),
    CONFIG_CHANGED(4),
    ERROR(5),
    HIGH_BANDWIDTH(6),
    LOW_BANDWIDTH(7),
    SERVICE_STOPPED(8),
    SERVICE_RUNNING(9),
    SERVICE_FAILED(10),
    AUDIO_DROPS(11),
    VIDEO_DROPS(12),
    TRANSCODING_DROPS(13),
    CASTING_STOP(14),
    PURCHASE_REQUEST(15),
    PURCHASE_RESULT(16);

    public final int id;

    MessageType(final int id) {
        this.id = id;
    }
}
