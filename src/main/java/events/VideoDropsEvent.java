/*
 * Adds nothing beyond passing the VIDEO_DROPS type to Header.
 */
package events;

import codec.Header;
import protocol.MessageType;

public class VideoDropsEvent extends Header {

    public VideoDropsEvent() {
        super(MessageType.VIDEO_DROPS);
    }
}
