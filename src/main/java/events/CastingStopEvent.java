/*
 * Adds nothing beyond passing the CASTING_STOP type to Header.
 */
package events;

import codec.Header;
import protocol.MessageType;

public class CastingStopEvent extends Header {

    public CastingStopEvent() {
        super(MessageType.CASTING_STOP);
    }
}
