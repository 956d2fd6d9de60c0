package net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.rate.ElapsedClock;
import app.scheduler.DelayedTask;
import app.scheduler.ScheduleMode;
import app.timing.RateTimer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    private final List<String> events = new CopyOnWriteArrayList<>();
    private final CountDownLatch done = new CountDownLatch(2);
    private volatile int port;

    /** Accepts one loopback connection, then schedules its own close twice from the reactor thread. */
    private class Acceptor extends SelectorHandler {
        ServerSocketChannel server;
        final DelayedTask closeTask = new DelayedTask() {
            @Override
            protected void execute() {
                events.add("close task");
                markClosed(false);
            }

            @Override
            protected void cleanup() {
            }

            @Override
            protected boolean handleError(Exception error) {
                return true;
            }
        };

        @Override
        protected void register(Selector selector) throws IOException {
            server = ServerSocketChannel.open();
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            server.configureBlocking(false);
            server.register(selector, SelectionKey.OP_ACCEPT, this);
            port = server.socket().getLocalPort();
        }

        @Override
        protected void handleKey(SelectionKey key) throws IOException {
            SocketChannel client = server.accept();
            if (client != null) {
                client.close();
                events.add("accepted");
                scheduler.schedule(closeTask);
                scheduler.schedule(closeTask);
            }
        }

        @Override
        protected void release() {
            events.add("released");
            try {
                server.close();
            } catch (IOException ignored) {
            }
            done.countDown();
        }
    }

    @Test
    public void acceptsOnLoopbackRunsScheduledTaskOnceAndReleasesFailedHandlers() throws Exception {
        ConnectionManager manager = new ConnectionManager("NIO", ElapsedClock.INSTANCE, 0, 0, null, new RateTimer());
        manager.start();
        manager.register(new SelectorHandler() {
            @Override
            protected void register(Selector selector) throws IOException {
                throw new IOException("refused");
            }

            @Override
            protected void handleKey(SelectionKey key) {
                events.add("key of failed handler");
            }

            @Override
            protected void release() {
                events.add("failed released");
                done.countDown();
            }
        });
        manager.register(new Acceptor());
        long end = System.currentTimeMillis() + 5000;
        while (port == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        new Socket(InetAddress.getLoopbackAddress(), port).close();
        done.await(5, TimeUnit.SECONDS);
        manager.close();

        assertEquals(List.of("failed released", "accepted", "close task", "released"), events);
    }

    @Test
    public void delayModeRunsADelayedTaskWhenDueNotAtTheNextDelay() throws Exception {
        ConnectionManager manager = new ConnectionManager("NIO", System::currentTimeMillis, 0, 10000, ScheduleMode.DELAY, null);
        CountDownLatch ran = new CountDownLatch(1);
        DelayedTask task = new DelayedTask() {
            @Override
            protected void execute() {
                ran.countDown();
            }

            @Override
            protected void cleanup() {
            }

            @Override
            protected boolean handleError(Exception error) {
                return true;
            }
        };
        task.tryFire(100);
        manager.start();
        manager.register(task);
        boolean inTime = ran.await(5, TimeUnit.SECONDS);
        manager.close();

        assertTrue(inTime);
    }
}
