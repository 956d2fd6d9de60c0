/*
 * Holds a string key adapter named StreamRemoval for Bundle use.
 */
package state;

import app.bundle.StringSerializer;

public class StreamRemoval {
    public static final StringSerializer key = new StringSerializer("StreamRemoval");
}
