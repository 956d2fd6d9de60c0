/*
 * Worker thread for MessagingService, owning the CancellationState that shutdown cancels and
 * interrupts while runWork polls it.
 */
package messaging;

final class ServiceThread extends Thread {

    final MessagingService service;

    final CancellationState state;

    public ServiceThread(MessagingService service, Object payload) {
        super();
        this.service = service;
        state = new CancellationState(this, payload);
    }

    public ServiceThread(MessagingService service, String name, Object payload) {
        super(name);
        this.service = service;
        state = new CancellationState(this, payload);
    }

    @Override
    public void run() {
        // onWorkFinished runs even if runWork throws, but not if onWorkStart throws, since that
        // call sits outside the try.
        service.onWorkStart(state.payload);
        try {
            service.runWork(state);
        } finally {
            service.onWorkFinished();
        }
    }

}
