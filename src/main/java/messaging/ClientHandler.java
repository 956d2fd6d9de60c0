/*
 * Receives replies sent to a MessagingClient's reply messenger and passes them on only while the
 * client is registered; others are dropped.
 */
package messaging;

import android.os.Handler;
import android.os.Message;

class ClientHandler extends Handler {

    final MessagingClient client;

    ClientHandler(MessagingClient client) {
        super();
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        if(client.registered) {
            client.dispatchMessage(msg);
        }
    }

}
