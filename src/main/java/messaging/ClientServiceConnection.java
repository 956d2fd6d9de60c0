/*
 * Turns the Android bind callbacks into MessagingClient state: on connect it stores the service
 * messenger, sends the register message if asked, then calls onConnected; on disconnect it clears
 * the messenger and registration and calls onDisconnected.
 */
package messaging;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class ClientServiceConnection implements ServiceConnection {

    final MessagingClient client;

    ClientServiceConnection(MessagingClient client) {
        this.client = client;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // A connect that arrives after unbind has cleared bound is ignored, so no messenger or
        // registration comes back to life.
        if(client.bound) {
            Messenger m = new Messenger(iBinder);

            client.serviceMessenger = m;

            if(client.shouldSendRegister) {
                try {
                    // what Integer.MIN_VALUE with arg1 -1 is the register request that
                    // MessagingServiceHandler answers by adding replyTo to its client list.
                    Message msg = Message.obtain(null, Integer.MIN_VALUE, -1, 0);
                    msg.replyTo = client.replyMessenger;
                    m.send(msg); // register

                    client.registered = true;
                } catch(RemoteException e) {
                    // fail silently
                }
            }

            client.onConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        client.serviceMessenger = null;
        client.registered = false;

        client.onDisconnected();
    }

}
