/*
 * Adds nothing beyond passing the HIGH_BANDWIDTH type to Header.
 */
package events;

import codec.Header;
import protocol.MessageType;

public class HighBandwidthEvent extends Header {

    public HighBandwidthEvent() {
        super(MessageType.HIGH_BANDWIDTH);
    }
}
