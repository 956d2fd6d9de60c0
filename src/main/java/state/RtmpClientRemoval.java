/*
 * Holds a string key adapter named RTMPClientRemoval for Bundle use.
 */
package state;

import app.bundle.StringSerializer;

public class RtmpClientRemoval {
    public static final StringSerializer key = new StringSerializer("RTMPClientRemoval");
}
