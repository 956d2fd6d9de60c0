/*
 * Adds nothing beyond passing the LOW_BANDWIDTH type to Header.
 */
package events;

import codec.Header;
import protocol.MessageType;

public class LowBandwidthEvent extends Header {

    public LowBandwidthEvent() {
        super(MessageType.LOW_BANDWIDTH);
    }
}
