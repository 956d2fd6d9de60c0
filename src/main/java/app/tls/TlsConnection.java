/*
 * Runs an SSLEngine between a byte-stream transport below (sink) and a StreamListener handler
 * above. Every callback switches on the cached handshakeStatus. During the handshake, onReadable
 * unwraps records and onWritable wraps them, delegated tasks run inline or on the executor and
 * come back through HandshakeLoop, and continueHandshake sets the transport's read and write
 * interest for the next step. Afterwards notifyConnect attaches the handler, which moves data
 * through AppDataReader and AppDataWriter on this object's shared buffers. onAttach must run
 * before other callbacks, since nearly every path calls sink.
 */
package app.tls;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import app.scheduler.TaskRunner;
import net.socket.FlowControl;
import net.socket.SessionAction;
import net.socket.StreamListener;

/**
 * TLS protocol layer.
 */
@SuppressWarnings({"unchecked", "serial"})
public class TlsConnection implements FlowControl, StreamListener {

    final SSLEngine engine;
    private final boolean clientMode;
    // Ciphertext waiting for the transport, kept in read mode between calls and starting with
    // limit 0, meaning nothing pending; onWritable and AppDataWriter may replace it with a larger
    // buffer.
    ByteBuffer netOutBuffer;
    // Ciphertext received but not yet unwrapped, kept in read mode between calls; each read
    // compacts, fills and flips it back, and a partial record stays here until more bytes arrive.
    ByteBuffer netInBuffer;
    // Plaintext not yet given to the handler, including any that arrived with the handshake's last
    // records; appInFlipped tracks its mode.
    ByteBuffer appInBuffer;
    private ByteBuffer emptyBuffer;

    private FlowControl sink;

    private HandshakeInfo handshakeInfo;

    private Object attachment;
    // Upper layer; while null, no application data is read or written and no shutdown is
    // forwarded.
    private StreamListener handler;

    private Exception failure;

    // Null means delegated tasks run on the calling thread.
    private final Executor executor;
    // Cached engine status, refreshed after engine calls; every callback switches on it.
    HandshakeStatus handshakeStatus;
    // The upper layer's wishes, kept apart from the transport's interest, which the handshake also
    // drives.
    private boolean readEnabled;
    private boolean writeEnabled;
    private HandshakeState state;
    // True while appInBuffer is in read mode; AppDataReader flips it on first use and clears it
    // before unwrapping into it again.
    boolean appInFlipped;

    private boolean closed;

    private final TaskRunner transport;
    final HandshakeLoop handshakeLoop;
    private final AppDataReader appReader;
    private final AppDataWriter appWriter;



    public TlsConnection(TaskRunner transport, String protocol, boolean clientMode, boolean inline) throws KeyManagementException, NoSuchAlgorithmException {
        // Inline gives a null executor; otherwise a pool with no core threads and at most one
        // worker, which ends after 60 idle seconds, with an unbounded task queue.
        this(transport, protocol, (KeyManagerFactory) null, (TrustManagerFactory) null, null, 0, clientMode, inline ? null : new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
    }

    public TlsConnection(TaskRunner transport, String protocol, KeyManager[] km, TrustManager[] tm, String server, int port, boolean clientMode, boolean inline) throws KeyManagementException, NoSuchAlgorithmException {
        this(transport, protocol, km, tm, server, port, clientMode, inline ? null : new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()));
    }

    public TlsConnection(TaskRunner transport, String protocol, KeyManagerFactory kmf, TrustManagerFactory tmf, String server, int port, boolean clientMode, Executor executor) throws KeyManagementException, NoSuchAlgorithmException {
        this(transport, protocol, kmf == null ? null : kmf.getKeyManagers(), tmf == null ? null : tmf.getTrustManagers(), server, port, clientMode, executor);
    }

    public TlsConnection(TaskRunner transport, String protocol, KeyManager[] km, TrustManager[] tm, String server, int port, boolean clientMode, Executor executor) throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext ctx = SSLContext.getInstance(protocol);
        ctx.init(km, tm, new SecureRandom());
        // Server name and port are passed to the engine as hints about the peer; with no name the
        // engine gets none.
        this.engine = server == null ? ctx.createSSLEngine() : ctx.createSSLEngine(server, port);
        this.engine.setUseClientMode(clientMode);
        this.attachment = null;
        this.handler = null;
        this.clientMode = clientMode;

        SSLSession session = engine.getSession();

        // Network buffers are sized to the session's largest record and the application buffer to
        // its largest plaintext; each can still grow later if the session reports larger sizes.
        int size = session.getPacketBufferSize();
        this.netOutBuffer = ByteBuffer.allocate(size);
        this.netInBuffer = ByteBuffer.allocate(size);
        this.appInBuffer = ByteBuffer.allocate(session.getApplicationBufferSize());

        emptyBuffer = ByteBuffer.allocate(0);

        ((Buffer) netInBuffer).limit(0);
        ((Buffer) netOutBuffer).limit(0);

        this.executor = executor;

        handshakeStatus = null;
        this.readEnabled = false;
        this.writeEnabled = false;
        state = HandshakeState.HANDSHAKE;

        appInFlipped = false;

        this.closed = false;
        this.transport = transport;
        handshakeLoop = new HandshakeLoop(this);
        this.appReader = new AppDataReader(this);
        this.appWriter = new AppDataWriter(this);

        this.transport.addImmediate(handshakeLoop);
    }


    // Runs every pending engine task, then continues the handshake, either here or once the last
    // executor task finishes.
    private void runDelegatedTasks() {
        if (executor != null) {
            // Starts at 1 as a guard so no task can reach zero while more are still being
            // submitted; e.g. two tasks raise it to 3, and if both finish first, the guard's
            // decrement below hits 0 and resumes here.
            AtomicInteger taskCount = new AtomicInteger(1);
            for (; ; ) {
                Runnable task = engine.getDelegatedTask();
                if (task == null) {
                    break;
                }
                taskCount.incrementAndGet();
                executor.execute(new DelegatedTaskRunner(this, task, taskCount));
            }
            if (taskCount.decrementAndGet() == 0) {
                handshakeLoop.resume();
            } //continued in DelegatedTaskRunner otherwise
        } else {
            for (; ; ) {
                Runnable task = engine.getDelegatedTask();
                if (task == null) {
                    break;
                }
                task.run();
            }
            // Tasks change what the engine needs next, so the status is read again before
            // continuing.
            handshakeStatus = engine.getHandshakeStatus();
            continueHandshake();
        }
    }

    // Points the transport at the next handshake step: on completion it attaches the handler and
    // restores the upper layer's interest; otherwise it runs tasks, asks for writes so onWritable
    // wraps, or asks for reads so onReadable unwraps.
    final void continueHandshake() {
        switch (handshakeStatus) {
            case NOT_HANDSHAKING:
            case FINISHED:
                notifyConnect();
                sink.setReadEnabled(readEnabled);
                sink.setWriteEnabled(writeEnabled);
                break;
            case NEED_TASK:
                runDelegatedTasks();
                break;
            case NEED_WRAP:
                sink.setWriteEnabled(true);
                break;
            case NEED_UNWRAP:
                sink.setReadEnabled(true);
                // Buffered bytes may already hold the records the engine waits for, and no new
                // readable event may come for them, so they are unwrapped now without a source.
                if (netInBuffer.hasRemaining()) {
                    try {
                        onReadable(null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        abort(e);
                    }
                }
                break;
            default:
                throw new TlsException();
        }
    }

    // Acts only while the state is HANDSHAKE, so repeated calls from every callback do nothing.
    private void notifyConnect() {
        if (state == HandshakeState.HANDSHAKE) {
            if (handler != null) {

                List localCertificates = new ArrayList();
                Certificate[] ls;
                try {
                    ls = engine.getSession().getLocalCertificates();
                    if (ls != null) {
                        for (Certificate c : ls) {
                            if (c != null) {
                                // Certificates are stored in encoded form; null entries or an
                                // exception leave the list shorter but never null.
                                localCertificates.add(c.getEncoded());
                            }
                        }
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }

                List peerCertificates = new ArrayList();
                Certificate[] pc;
                try {
                    // getPeerCertificates throws when the peer was not authenticated, which leaves
                    // this list empty.
                    pc = engine.getSession().getPeerCertificates();
                    if (pc != null) {
                        for (Certificate c : pc) {
                            if (c != null) {
                                peerCertificates.add(c.getEncoded());
                            }
                        }
                    }
                } catch (Exception exc) {
                }

                handshakeInfo = new HandshakeInfo(attachment, localCertificates, peerCertificates);

                handler.onAttach(this, handshakeInfo);
                state = HandshakeState.ON_CONNECT_CALLED;
            } else {
                // With no handler, setHandler attaches one later because the state has left
                // HANDSHAKE; handshakeInfo is not built on this path.
                state = HandshakeState.CONNECTED;
            }
        }
    }

    // Closes the transport, then notifies the handler once with TERMINATE and drops it, so no
    // later callback reaches it.
    void abort(Exception cause) {
        sink.finish();
        if (handler != null) {
            handler.onShutdown(SessionAction.TERMINATE, cause);
            handler = null;
        }
    }

    //downflow, relative to protocol layer
    @Override
    public void onAttach(FlowControl sink, Object attachment) {
        // A failure reported by fail before attachment goes straight to the new sink, and the
        // handshake never starts.
        if (closed) {
            sink.fail(failure);
        } else {
            this.sink = sink;
            this.attachment = attachment;
            try {
                engine.beginHandshake();
                handshakeStatus = engine.getHandshakeStatus();
                continueHandshake();
            } catch (SSLException e) {
                abort(e);
            }
        }
    }

    // Loops on the handshake status until a step has to wait, unwrapping handshake records or
    // passing application data to the handler; a null source means only bytes already buffered are
    // used.
    @Override
    public void onReadable(ReadableByteChannel source) throws IOException {
        for (; ; ) {
            switch (handshakeStatus) {
                case FINISHED:
                case NOT_HANDSHAKING:
                    notifyConnect();
                    if (readEnabled && handler != null) {
                        appReader.endOfStream = false;
                        // The source is lent only for the handler call and cleared afterwards, so
                        // appReader cannot read outside it.
                        appReader.source = source;
                        handler.onReadable(appReader);
                        appReader.source = null;
                        if (appReader.endOfStream) {
                            return;
                        }
                        // Keeps write interest while ciphertext waits or the upper layer wants to
                        // write; the loop then calls the handler again.
                        sink.setWriteEnabled(netOutBuffer.hasRemaining() || (writeEnabled && handler != null));
                        break;
                    }
                    // The upper layer is not reading, so read events stop until setReadEnabled or
                    // continueHandshake turns them back on.
                    sink.setReadEnabled(false);
                    return;
                case NEED_TASK:
                    sink.setReadEnabled(false);
                    runDelegatedTasks();
                    return;
                case NEED_WRAP:
                    sink.setReadEnabled(false);
                    sink.setWriteEnabled(true);
                    return;
                case NEED_UNWRAP:
                    if (source != null) {
                        // The buffer is compacted into write mode for the read and flipped back;
                        // no new bytes, end of stream included, means waiting for the next event.
                        netInBuffer.compact();
                        int count = source.read(netInBuffer);
                        ((Buffer) netInBuffer).flip();

                        if (count <= 0) {
                            return;
                        }
                    } else {
                        if (!netInBuffer.hasRemaining()) {
                            return;
                        }
                    }

                    while (handshakeStatus == HandshakeStatus.NEED_UNWRAP && netInBuffer.hasRemaining()) {
                        // During the handshake plaintext goes to appInBuffer, so application data
                        // arriving with the last records is kept for AppDataReader to hand out
                        // first.
                        SSLEngineResult result = engine.unwrap(netInBuffer, appInBuffer);
                        switch (result.getStatus()) {
                            case BUFFER_UNDERFLOW:
                                // Partial record: grow the buffer if the session now needs larger
                                // packets, otherwise compact to make room; a compacted buffer that
                                // is still full means the record cannot fit, so the connection is
                                // aborted. Either way, wait for more bytes.
                                int size = engine.getSession().getPacketBufferSize();
                                if (size > netInBuffer.capacity()) {
                                    ByteBuffer bb = ByteBuffer.allocate(size);
                                    bb.put(netInBuffer);
                                    netInBuffer = bb;
                                    ((Buffer) netInBuffer).flip();
                                } else {
                                    netInBuffer.compact();
                                    if (!netInBuffer.hasRemaining()) {
                                        abort(null);
                                        throw new TlsException();
                                    }
                                    // leave the buffer in read mode for the next read
                                    ((Buffer) netInBuffer).flip();
                                }
                                return;
                            case BUFFER_OVERFLOW:
                                int mtu = engine.getSession().getApplicationBufferSize();
                                // Grows the plaintext buffer, keeping its contents, and retries
                                // the unwrap; if no growth is possible the data cannot fit, which
                                // is fatal.
                                if (mtu > appInBuffer.capacity()) {
                                    ByteBuffer bb = ByteBuffer.allocate(mtu);
                                    ((Buffer) appInBuffer).flip();
                                    bb.put(appInBuffer);
                                    appInBuffer = bb;
                                } else {
                                    abort(null);
                                    throw new TlsException();
                                }
                                break;
                            case CLOSED:
                                abort(null);
                                throw new TlsException();
                            default:
                                //ignore
                        }
                        // A changed status ends this loop, and the outer loop switches on the new
                        // one.
                        handshakeStatus = result.getHandshakeStatus();
                    }
                    break;
            }
        }
    }

    @Override
    public boolean handleReadError(IOException exc) {
        return false;
    }

    // Flushes pending ciphertext first, then fills netOutBuffer with handshake records or the
    // handler's encrypted writes, looping until the channel backs up or there is nothing left to
    // send.
    @Override
    public void onWritable(WritableByteChannel channel) throws IOException {
        for (; ; ) {
            if (netOutBuffer.hasRemaining()) {
                channel.write(netOutBuffer);
                if (netOutBuffer.hasRemaining()) {
                    return;
                }
            }

            switch (handshakeStatus) {
                case FINISHED:
                case NOT_HANDSHAKING:
                    notifyConnect();
                    if (writeEnabled && handler != null) {
                        // netOutBuffer is cleared into write mode for AppDataWriter and flipped
                        // back afterwards, so the next pass flushes what the handler wrote; this
                        // repeats until the handler turns write interest off or the channel backs
                        // up.
                        appWriter.sink = channel;
                        ((Buffer) netOutBuffer).clear();
                        handler.onWritable(appWriter);
                        ((Buffer) netOutBuffer).flip();
                        appWriter.sink = null;
                        sink.setReadEnabled(readEnabled);
                        break;
                    }
                    sink.setWriteEnabled(false);
                    // Records that came with the peer's last handshake flight: no new bytes may come to read them.
                    if (netInBuffer.hasRemaining()) onReadable(null);
                    return;
                case NEED_TASK:
                    sink.setWriteEnabled(false);
                    runDelegatedTasks();
                    return;
                case NEED_WRAP:
                    ((Buffer) netOutBuffer).clear();
                    wrapLoop:
                    while (handshakeStatus == HandshakeStatus.NEED_WRAP) {
                        SSLEngineResult result = engine.wrap(emptyBuffer, netOutBuffer);
                        switch (result.getStatus()) {
                            case BUFFER_UNDERFLOW:
                                abort(null);
                                throw new TlsException();
                            case BUFFER_OVERFLOW:
                                int size = engine.getSession().getPacketBufferSize();
                                // Grow the buffer and keep what has been wrapped, or flush those
                                // records first; overflow with nothing wrapped cannot be resolved.
                                if (size > netOutBuffer.capacity()) {
                                    ByteBuffer bb = ByteBuffer.allocate(size);
                                    ((Buffer) netOutBuffer).flip();
                                    bb.put(netOutBuffer);
                                    netOutBuffer = bb;
                                } else {
                                    if (netOutBuffer.position() == 0) {
                                        abort(null);
                                        throw new TlsException();
                                    }
                                    // write out what has been wrapped so far
                                    break wrapLoop;
                                }
                                break;
                            case CLOSED:
                                sink.finish();
                                return;
                            default:
                                //ignore
                        }
                        handshakeStatus = result.getHandshakeStatus();
                    }
                    ((Buffer) netOutBuffer).flip();
                    break;
                case NEED_UNWRAP:
                    sink.setReadEnabled(true);
                    sink.setWriteEnabled(false);
                    return;
            }
        }
    }

    @Override
    public boolean handleWriteError(IOException exc) {
        return false;
    }

    // Forwards a transport shutdown to the handler; a full close or termination drops the handler,
    // and other actions finish the TLS side unless the handler has already been attached through
    // onAttach.
    @Override
    public void onShutdown(SessionAction why, Exception exc) {
        if (handler != null) {
            handler.onShutdown(why, exc);
            if (why == SessionAction.CLOSE_BOTH || why == SessionAction.TERMINATE) {
                handler = null;
            } else {
                if (state != HandshakeState.ON_CONNECT_CALLED) {
                    finish();
                } 
            }
        }
    }

    //upper flow
    public void setHandler(StreamListener h) {
        // A replaced handler receives MIGRATE; the new one is attached at once if the handshake is
        // done, and otherwise notifyConnect attaches it.
        if (handler != null) {
            handler.onShutdown(SessionAction.MIGRATE, null);
        }
        handler = h;
        if (handler != null && state != HandshakeState.HANDSHAKE) {
            handler.onAttach(this, handshakeInfo);
            state = HandshakeState.ON_CONNECT_CALLED;
        }
    }

    @Override
    public void setReadEnabled(boolean enable) {
        // The wish is recorded, but the transport keeps reading regardless, since handshake and
        // close records must still arrive; onReadable drops read interest when the upper layer is
        // not reading.
        if (readEnabled != enable) {
            readEnabled = enable;
            sink.setReadEnabled(true); //anyway
        }
    }

    @Override
    public void setWriteEnabled(boolean enable) {
        if (writeEnabled != enable) {
            writeEnabled = enable;
            // During a handshake, write interest follows NEED_WRAP, and continueHandshake applies
            // this wish once the handshake completes.
            if (handshakeStatus == HandshakeStatus.FINISHED || handshakeStatus == HandshakeStatus.NOT_HANDSHAKING) {
                sink.setWriteEnabled(enable);
            }
        }
    }


    //upper flow
    @Override
    public void finish() {
        // closeOutbound makes the engine produce its close message, and continueHandshake sends it
        // through the normal wrap path based on the status the engine reports next.
        engine.closeOutbound();
        handshakeStatus = engine.getHandshakeStatus();
        continueHandshake();
    }

    @Override
    public void fail(Exception cause) {
        // Only the first failure counts; it goes to the sink if one is attached and is kept for a
        // sink that attaches later.
        if (!closed) {
            if (sink != null) {
                sink.fail(cause);
            }
            closed = true;
            failure = cause;
        }
    }
}
