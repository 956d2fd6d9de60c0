/*
 * Adds nothing beyond passing the AUDIO_DROPS type to Header.
 */
package events;

import codec.Header;
import protocol.MessageType;

public class AudioDropsEvent extends Header {

    public AudioDropsEvent() {
        super(MessageType.AUDIO_DROPS);
    }
}
