/*
 * Adds nothing beyond passing the SERVICE_RUNNING type to Header.
 */
package events;

import codec.Header;
import protocol.MessageType;

public class ServiceRunningEvent extends Header {

    public ServiceRunningEvent() {
        super(MessageType.SERVICE_RUNNING);
    }
}
