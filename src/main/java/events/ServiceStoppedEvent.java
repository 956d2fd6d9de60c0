/*
 * Adds nothing beyond passing the SERVICE_STOPPED type to Header.
 */
package events;

import codec.Header;
import protocol.MessageType;

public class ServiceStoppedEvent extends Header {

    public ServiceStoppedEvent() {
        super(MessageType.SERVICE_STOPPED);
    }
}
