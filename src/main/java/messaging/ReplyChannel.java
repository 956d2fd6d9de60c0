/*
 * Wraps a client's reply messenger so service code can answer through sendReply.
 */
package messaging;

import android.os.Messenger;

public class ReplyChannel {

    final Messenger messenger;

    ReplyChannel(Messenger m) {
        this.messenger = m;
    }
}
