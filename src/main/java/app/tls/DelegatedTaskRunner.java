/*
 * Runs one engine delegated task on the executor and decrements the count it shares with its
 * siblings; whichever task brings the count to zero resumes the handshake loop.
 */
package app.tls;

import java.util.concurrent.atomic.AtomicInteger;

class DelegatedTaskRunner implements Runnable {

    final TlsConnection connection;
    private final Runnable task;
    private final AtomicInteger pendingCount;

    DelegatedTaskRunner(TlsConnection connection, Runnable task, AtomicInteger pendingCount) {
        this.connection = connection;
        this.task = task;
        this.pendingCount = pendingCount;
    }

    @Override
    public void run() {
        task.run();
        if (pendingCount.decrementAndGet() == 0) {
            connection.handshakeLoop.resume();
        }
    }
}
