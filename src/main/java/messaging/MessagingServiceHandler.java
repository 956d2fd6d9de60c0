/*
 * Routes messages arriving at the service's Messenger. A message with what Integer.MIN_VALUE and a
 * replyTo is a protocol message: arg1 -1 registers the sender and calls onClientConnected, other
 * negatives unregister it, and a non-negative arg1 is a topic id looked up in the service's lists;
 * anything else goes to handleCustomMessage.
 */
package messaging;

import android.os.Handler;
import android.os.Message;

import java.util.List;

final class MessagingServiceHandler extends Handler {

    final MessagingService service;

    MessagingServiceHandler(MessagingService service) {
        super();
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // Without replyTo no reply channel exists, so such messages skip listener routing.
        if(Integer.MIN_VALUE == msg.what && msg.replyTo != null) {
            if(msg.arg1 < 0) { // register (-1) or unregister a client
                synchronized(service.clients) {
                    if(msg.arg1 == -1) service.clients.add(msg.replyTo);
                    else service.clients.remove(msg.replyTo);
                }

                if(msg.arg1 == -1) service.onClientConnected(new ReplyChannel(msg.replyTo));
            } else if(msg.arg1 >= service.listenerLists.size()) {
                service.handleCustomMessage(msg); // not registered for anyone
            } else {
                MessageType mt = (MessageType) service.registeredTypes.get(msg.arg1);
                List<ServiceListener> listeners = (List<ServiceListener>) service.listenerLists.get(msg.arg1);
                if(listeners == null) {
                    service.handleCustomMessage(msg); // not registered for anyone
                } else {
                    boolean unread = true;
                    Object o = null;

                    // The payload is read at most once and shared by every PayloadReplyListener,
                    // while ReplyListeners never trigger the read; each call gets a new
                    // ReplyChannel around the same messenger.
                    for(ServiceListener listener : listeners) {
                        if(listener instanceof PayloadReplyListener) {
                            PayloadReplyListener pl = (PayloadReplyListener) listener;

                            if(unread) {
                                o = mt.deserializer.read(msg.getData());
                                unread = false;
                            }
                            pl.onReplyWithData(new ReplyChannel(msg.replyTo), mt, o);
                        } else {
                            ReplyListener l = (ReplyListener) listener;

                            l.onReply(new ReplyChannel(msg.replyTo), mt);
                        }
                    }

                }
            }
        } else {
            service.handleCustomMessage(msg);
        }
    }
}
