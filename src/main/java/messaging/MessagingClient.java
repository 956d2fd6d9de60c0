/*
 * Client side of a Messenger link to a MessagingService. bind starts binding;
 * ClientServiceConnection then sets serviceMessenger and may register replyMessenger, after which
 * ClientHandler hands replies to dispatchMessage. Topic messages use what Integer.MIN_VALUE and
 * arg1 as the MessageType id, which indexes the parallel topics and listenerLists lists filled by
 * addListener. The flags are shared with those callbacks without locking.
 */
package messaging;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public abstract class MessagingClient {

    ////////////////////////////////////////

    Messenger serviceMessenger = null;
    /**
     * True once bindService accepted; blocks double binding and makes a late onServiceConnected a
     * no-op.
     */
    boolean bound = false;

    /**
     * Kept from bind so the connection registers when the service comes up; cleared by unregister
     * so a later reconnect does not register.
     */
    boolean shouldSendRegister = false;
    /**
     * Set only after the register message was sent; ClientHandler drops replies while false.
     */
    boolean registered = false;

    private final List topics; // typed, List<MessageType>
    private final List listenerLists; // typed, List<List<Listener>>

    private final ServiceConnection connection = new ClientServiceConnection(this);

    /**
     * The Handler is created during construction, so replies run on that thread's Looper.
     */
    final Messenger replyMessenger = new Messenger(new ClientHandler(this));

    protected MessagingClient() {
        this.topics = new ArrayList();
        this.listenerLists = new ArrayList();
    }

    /**
     * While already bound a second call changes nothing, not even the register choice; if
     * bindService returns false, a later call can retry.
     */
    public final void bind(Context context, Class serviceClass, boolean register) {
        if(!bound) {
            bound = context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
            shouldSendRegister = register;
        }
    }

    public final void unregister() {
        // Cleared first so a pending connect will not register; the unregister message goes out
        // only if registered and connected, and send failures are ignored.
        shouldSendRegister = false;

        if(registered) {
            registered = false;

            if(serviceMessenger != null) {
                try {
                    // arg1 -2 makes the service handler remove this reply messenger from its
                    // clients.
                    Message m = Message.obtain(null, Integer.MIN_VALUE, -2, 0);
                    m.replyTo = replyMessenger;
                    serviceMessenger.send(m);
                } catch(RemoteException e) {
                }
            }
        }
    }

    public final void unbind(Context context) {
        unregister();

        if(bound) {
            bound = false;
            serviceMessenger = null;
            // Called directly because unbindService does not deliver onServiceDisconnected for a
            // deliberate unbind.
            onDisconnected();

            context.unbindService(connection);
        }
    }

    ////////////////////////////////////////

    protected void onUnhandledMessage(Message m) {

    }

    protected final void dispatchMessage(Message msg) {
        // With listeners for ids 1 and 3 the lists have size 4, so arg1 4 or -1 goes unhandled,
        // and ids 0 and 2 reach the null check below.
        if(Integer.MIN_VALUE == msg.what && msg.arg1 >= 0 && msg.arg1 < listenerLists.size()) {
            MessageType mt = (MessageType) topics.get(msg.arg1);
            List all = (List) listenerLists.get(msg.arg1);

            if(all == null) {
                onUnhandledMessage(msg);
            } else {
                // entry are filtered for a specific type, so our approach is to deserialize on first
                // usage, share to all listeners, but keep it fresh (i.e. dropped) on each new incoming
                // message
                boolean unread = true;
                Object o = null;

                for(Listener l : (List<Listener>) all) {
                    if(l instanceof DataListener) {
                        DataListener dl = (DataListener) l;

                        if(unread) {
                            // The bundle is read at most once per message and only if a
                            // DataListener is present, so signal-only topics never touch the
                            // reader.
                            o = mt.deserializer.read(msg.getData());
                            unread = false;
                        }
                        dl.onData(mt, o);
                    } else {
                        // Any other listener is cast to SignalListener.
                        SignalListener sl = (SignalListener) l;
                        sl.onSignal(mt);
                    }
                }
            }
        } else {
            onUnhandledMessage(msg);
        }
    }

    protected abstract void onDisconnected();

    protected abstract void onConnected();

    /**
     * Pads both lists with nulls together until mt.id is a valid index; adding a listener twice
     * makes it fire twice.
     */
    public final void addListener(DataListener listener, MessageType... messageTypes) {
        for(MessageType mt : messageTypes) {
            while(topics.size() <= mt.id) {
                topics.add(null);
                listenerLists.add(null);
            }

            topics.set(mt.id, mt);

            List tmp = (List) listenerLists.get(mt.id);
            if(tmp == null) {
                tmp = new ArrayList();
                listenerLists.set(mt.id, tmp);
            }

            tmp.add(listener);
        }
    }

    public final boolean sendMessage(Message m) {
        if(serviceMessenger != null) {
            m.replyTo = replyMessenger;

            try {
                serviceMessenger.send(m);
                return true;
            } catch(RemoteException e) {
            }
        }

        return false;
    }

    public final boolean sendCommand(int cmd, int subCommand) {
        return sendMessage(Message.obtain(null, cmd, subCommand, 0));
    }

    /**
     * A null payload sends only the id, like sendTopic(topic); otherwise the topic needs a
     * serializer, which createRaw leaves null.
     */
    public final boolean sendTopic(MessageType topic, Object payload) {
        if(payload == null) {
            return sendCommand(Integer.MIN_VALUE, topic.id);
        } else {
            Bundle data = new Bundle();
            topic.serializer.write(payload, data);
            Message msg = new Message();

            msg.what = Integer.MIN_VALUE;
            msg.arg1 = topic.id;
            msg.setData(data);
            return sendMessage(msg);
        }
    }

    public final boolean sendTopic(MessageType topic) {
        return sendCommand(Integer.MIN_VALUE, topic.id);
    }

}
