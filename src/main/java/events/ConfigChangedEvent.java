/*
 * Adds nothing beyond passing the CONFIG_CHANGED type to Header.
 */
package events;

import codec.Header;
import protocol.MessageType;

public class ConfigChangedEvent extends Header {

    public ConfigChangedEvent() {
        super(MessageType.CONFIG_CHANGED);
    }
}
