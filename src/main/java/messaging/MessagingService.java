/*
 * Base for a foreground Android service that runs a worker thread and talks to bound clients over
 * a Messenger. START intents built by startWithPayload read an optional payload, show the
 * notification and start a ServiceThread calling onWorkStart, runWork and onWorkFinished; STOP or
 * onDestroy cancels that thread and stops the service. Clients register through
 * MessagingServiceHandler into clients, which broadcast uses, and their topic messages are routed
 * by MessageType id through registeredTypes and listenerLists. The worker is created and cleared
 * under lock.
 */
package messaging;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.bundle.BundleReader;
import app.bundle.BundleWriter;
import platform.NotificationHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MessagingService<P> extends Service {

    /**
     * Guards only creating and clearing the worker thread.
     */
    private final Object lock;

    private final BundleReader reader;

    /**
     * Every access synchronizes on this list, since the handler adds and removes while broadcast
     * iterates.
     */
    final List clients; // List<Messenger>
    private final Messenger messenger;


    /**
     * Parallel lists indexed by MessageType id and padded with nulls, read by
     * MessagingServiceHandler.
     */
    final List registeredTypes, listenerLists;

    private final int notificationId;
    private String threadName;
    private ServiceThread thread;
    private Notification notification;

    /**
     * A null payload sends no start data, so onStartCommand falls back to createDefaultPayload.
     */
    protected static void startWithPayload(Context context, Class serviceClass, BundleWriter serializer, Object payload) {
        Bundle data;

        if(payload != null) {
            data = new Bundle();
            serializer.write(payload, data);
        } else {
            data = null;
        }

        startWithBundle(context, serviceClass, data);
    }

    protected static void stop(Context context, Class serviceClass) {
        Intent act = new Intent(context, serviceClass);
        act.setAction("jma.android.services.MessagingForegroundService.STOP");

        // Because STOP also arrives through startForegroundService, onStartCommand calls
        // startForeground before checking the action.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(act);
        else context.startService(act);
    }

    private static void startWithBundle(Context context, Class serviceClass, Bundle data) {
        Intent act = new Intent(context, serviceClass);

        if(data != null) act.putExtra("startData", data);
        act.setAction("jma.android.services.MessagingForegroundService.START");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(act);
        else context.startService(act);
    }

    protected MessagingService(int notificationId, BundleReader reader) {
        this(null, notificationId, reader);
    }

    protected MessagingService(String threadName, int notificationId, BundleReader reader) {
        this.reader = reader;
        this.clients = new ArrayList();
        this.messenger = new Messenger(new MessagingServiceHandler(this));
        this.registeredTypes = new ArrayList();
        this.listenerLists = new ArrayList();
        this.lock = new Object();
        this.notificationId = notificationId;
        this.threadName = threadName;

        this.thread = null;
        this.notification = null;

        // onInit runs inside this constructor, before subclass field initializers, so it must not
        // rely on subclass fields.
        onInit();
    }

    private void startForegroundNotification() {
        // Built once and reused by later start commands unless setForegroundNotification replaced
        // it.
        if(notification == null)  {
            notification = createNotification();
            notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        }

        startForeground(notificationId, notification);
    }

    private void startWorker(P payload) {
        synchronized(lock) {
            // A second START while a worker lives starts nothing, although onPayload has already
            // seen the new payload.
            if(thread == null) {
                thread = threadName == null ? new ServiceThread(this, payload) : new ServiceThread(this, threadName, payload);
                thread.setDaemon(true);
                thread.start();
            }
        }
    }

    private void shutdown() {
        synchronized(lock) {
            if(thread != null) {
                // The flag is set as well as interrupting because runWork may clear the interrupt
                // status; nulling thread lets a later START create a new worker.
                thread.state.cancelled = true;
                thread.interrupt();
                thread = null;
            }
        }
        stopForeground(true);

        NotificationHelper.cancel(this, notificationId);

        stopSelf();
    }

    @Override
    public final int onStartCommand(Intent intent, int callFlags, int startId) {
        startForegroundNotification();

        // A null intent comes from the system restarting the sticky service and is treated as
        // START without start data.
        if(intent == null || "jma.android.services.MessagingForegroundService.START".equals(intent.getAction())) {
            P payload = null;

            if(intent != null) {
                Bundle startData = intent.getBundleExtra("startData");
                // Unchecked cast: the reader must produce the P this subclass expects, or a
                // ClassCastException surfaces where P is used.
                if(startData != null) payload = (P) reader.read(startData);
            }

            if(payload != null) {
                // onPayload sees only payloads carried by the intent; a default payload goes
                // straight to the worker.
                onPayload(payload);
            } else {
                payload = createDefaultPayload();
            }

            startWorker(payload);

            return Service.START_STICKY;
        } else if("jma.android.services.MessagingForegroundService.STOP".equals(intent.getAction())) {
            shutdown();
            return START_NOT_STICKY;
        }

        handleIntent(intent); // allow other Intent actions to be used for whatever

        // Other actions still got the notification above; stickiness follows whether a worker is
        // running.
        return thread != null ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        shutdown();
    }

    public void terminate() {
        shutdown();
    }

    protected final void setForegroundNotification(Notification notification) {
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        // Later startForeground calls reuse this replacement.
        this.notification = notification;
        NotificationHelper.show(this, notificationId, notification);
    }

    protected final void cancelNotification() {
        NotificationHelper.cancel(this, notificationId);
    }

    //////////////////////////////////////// IPC (bind)

    @Override
    public final IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * Shares lists with addListener, so data and plain listeners of one topic run in the order
     * added.
     */
    public void addDataListener(PayloadReplyListener listener, MessageType... messageTypes) {
        for(MessageType mt : messageTypes) {
            while(registeredTypes.size() <= mt.id) {
                registeredTypes.add(null);
                listenerLists.add(null);
            }

            registeredTypes.set(mt.id, mt);

            List tmp = (List) listenerLists.get(mt.id);
            if(tmp == null) {
                tmp = new ArrayList();
                listenerLists.set(mt.id, tmp);
            }

            tmp.add(listener);
        }
    }

    public void addListener(ReplyListener listener, MessageType... messageTypes) {
        for(MessageType mt : messageTypes) {
            while(registeredTypes.size() <= mt.id) {
                registeredTypes.add(null);
                listenerLists.add(null);
            }

            registeredTypes.set(mt.id, mt);

            List tmp = (List) listenerLists.get(mt.id);
            if(tmp == null) {
                tmp = new ArrayList();
                listenerLists.set(mt.id, tmp);
            }

            tmp.add(listener);
        }
    }

    protected final int broadcast(int cmd, int value) {
        return broadcast(cmd, value, 0, null);
    }

    /**
     * Returns how many clients were reached; a client whose send throws is removed during the
     * loop, so it gets nothing later.
     */
    protected final int broadcast(int cmd, int arg1, int arg2, Bundle data) {
        int n = 0;

        synchronized(clients) {
            Iterator it = clients.iterator();
            while(it.hasNext()) {
                Messenger client = (Messenger) it.next();

                try {
                    // A fresh Message per client, because a sent Message cannot be sent again.
                    Message m = Message.obtain(null, cmd, arg1, arg2);
                    if(data != null) m.setData(data);
                    client.send(m);
                    n++;
                } catch(RemoteException e) {
                    it.remove();
                }
            }
        }

        return n;
    }

    /**
     * Same layout as MessagingClient.sendTopic: what Integer.MIN_VALUE, arg1 the topic id, and
     * serialized data for a non-null payload.
     */
    public final int broadcastTopic(MessageType topic, Object payload) {
        int n, s;

        if(payload == null) {
            n = Integer.MIN_VALUE;
            s = topic.id;
        } else {
            n = Integer.MIN_VALUE;
            s = topic.id;

            Bundle data = new Bundle();
            topic.serializer.write(payload, data);
            return broadcast(n, s, 0, data);
        }

        return broadcast(n, s);
    }


    protected final boolean sendReply(ReplyChannel replyChannel, int cmd, int value) {
        return sendReply(replyChannel, cmd, value, 0, null);
    }

    /**
     * Returns false instead of throwing when the client's process is gone.
     */
    protected final boolean sendReply(ReplyChannel replyChannel, int cmd, int value, int value2, Bundle data) {
        try {
            Message m = Message.obtain(null, cmd, value, value2);
            if(data != null) m.setData(data);
            replyChannel.messenger.send(m);
        } catch(RemoteException e) {
            return false;
        }

        return true;
    }

    /**
     * Same layout as broadcastTopic, sent to one client only.
     */
    public boolean replyWithTopic(ReplyChannel replyChannel, MessageType topic, Object payload) {
        int n, s;

        if(payload == null) {
            n = Integer.MIN_VALUE;
            s = topic.id;
        } else {
            n = Integer.MIN_VALUE;
            s = topic.id;

            Bundle data = new Bundle();
            topic.serializer.write(payload, data);
            return sendReply(replyChannel, n, s, 0, data);
        }

        return sendReply(replyChannel, n, s);
    }


    ////////////////////////////////////////

    protected void handleIntent(Intent intent) {

    }

    /**
     * Called from onStartCommand before the worker starts, only for a payload the intent carried.
     */
    protected abstract void onPayload(P payload);

    /**
     * Runs on the worker thread; polling state.isCancelled lets it notice STOP or onDestroy.
     */
    protected abstract void runWork(CancellationState state);

    /**
     * Called on each register message, including a repeat from the same messenger, which is also
     * added to clients again.
     */
    protected abstract void onClientConnected(ReplyChannel replyChannel);

    /**
     * Receives non-protocol messages and topic messages whose id has no listener.
     */
    protected void handleCustomMessage(Message msg) {

    }

    /**
     * Called on the worker thread after runWork returns or throws.
     */
    protected abstract void onWorkFinished();

    protected abstract void onWorkStart(P payload);

    protected abstract void onInit();

    protected abstract Notification createNotification();

    /**
     * Used when a START carries no start data or the reader yields null.
     */
    protected abstract P createDefaultPayload();

}
