/*
 * Adds nothing beyond passing the TRANSCODING_DROPS type to Header.
 */
package events;

import codec.Header;
import protocol.MessageType;

public class TranscodingDropsEvent extends Header {

    public TranscodingDropsEvent() {
        super(MessageType.TRANSCODING_DROPS);
    }
}
