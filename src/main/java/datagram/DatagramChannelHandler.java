/*
 * Opens a non-blocking datagram channel on the first call to register, sets its receive buffer,
 * binds it, optionally connects it, and registers it with the selector with this handler as the
 * key attachment. Subclass hooks run in a fixed order: onChannelOpened before binding,
 * onChannelBound after bind and connect, then onBound with the socket's actual addresses. If setup
 * throws, onUnresolvedAddress or onError runs instead. handleKey passes ready events to onReadable
 * and onWritable. The interest bits are kept in a field so they carry over when register is called
 * again with another selector.
 */
package datagram;

import net.SelectorHandler;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProtocolFamily;
import java.net.SocketAddress;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.UnresolvedAddressException;

public abstract class DatagramChannelHandler extends SelectorHandler implements Closeable {
    /**
     * Held as Object and cast back to ProtocolFamily when the channel is opened; null selects
     * DatagramChannel.open() with the default family.
     */
    private final Object family;
    private final InetAddress localAddress;
    private final int localPort;
    private final SocketAddress localSocketAddress;
    private final boolean bindLocal;
    private final String remoteHost;
    private final InetAddress remoteAddress;
    private final int remotePort;
    private final SocketAddress remoteSocketAddress;
    /**
     * When true, the remote target is taken from remoteHost first, then remoteAddress, then
     * remoteSocketAddress; remotePort is used with the first two.
     */
    private final boolean connectRemote;
    private DatagramChannel channel;
    private boolean opened;
    private SelectionKey selectionKey;
    /**
     * Kept apart from the key so the bits survive cancellation and re-registration; starts at 0,
     * so nothing is selected until setReadInterest or setWriteInterest enables a bit.
     */
    private int interestOps;
    private Integer receiveBufferSize;
    private boolean ownsChannel;

    private DatagramChannelHandler(ProtocolFamily protocolFamily,
                                   InetAddress localAddress, int localPort,
                                   SocketAddress localSocketAddress,
                                   boolean bindLocal, String remoteHost,
                                   InetAddress remoteAddress, int remotePort,
                                   SocketAddress remoteSocketAddress,
                                   boolean connectRemote) {
        // Ports must lie in 0..65535, where 0 means no fixed port.
        if (localPort < 0 || localPort > 65535 || remotePort < 0 ||
                remotePort > 65535) {
            throw new IllegalArgumentException();
        }
        this.family = protocolFamily;
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.localSocketAddress = localSocketAddress;
        this.bindLocal = bindLocal;
        this.remoteHost = remoteHost;
        this.remoteAddress = remoteAddress;
        this.remotePort = remotePort;
        this.remoteSocketAddress = remoteSocketAddress;
        this.connectRemote = connectRemote;
        this.channel = null;
        this.opened = false;
        this.selectionKey = null;
        this.interestOps = 0;
        this.ownsChannel = true;
    }

    /**
     * Passes zeros and nulls, so the channel uses the default family, binds to an ephemeral port
     * and connects nowhere.
     */
    protected DatagramChannelHandler() {
        this(null, null, 0, null, false, null, null, 0, null, false);
    }

    /**
     * Sets the receive buffer size applied to the datagram channel when it
     * is opened by this handler.
     *
     * @param receiveBufferSize receive buffer size for the datagram channel
     *                          opened by this handler
     */
    protected final void setReceiveBufferSize(int receiveBufferSize) {
        // Read only when register opens the channel, so it must be called before the first
        // registration to take effect.
        this.receiveBufferSize = receiveBufferSize;
    }

    @Override
    protected final void register(Selector selector) {
        try {
            if (channel == null) {
                if (family == null) {
                    channel = DatagramChannel.open();
                } else {
                    channel = DatagramChannel.open((ProtocolFamily) family);
                }
                // Non-blocking mode is required before SelectableChannel.register, which otherwise
                // throws IllegalBlockingModeException.
                channel.configureBlocking(false);
                if (receiveBufferSize != null) {
                    channel.socket().setReceiveBufferSize(receiveBufferSize);
                }
                onChannelOpened(channel);
                if (bindLocal) {
                    // An explicit socket address wins; otherwise localAddress and localPort are
                    // combined, and a null address means the wildcard.
                    channel.socket().bind(localSocketAddress == null ?
                            new InetSocketAddress(localAddress, localPort) :
                            localSocketAddress);
                } else {
                    // bind(null) picks the wildcard address and an ephemeral port.
                    channel.socket().bind(null);
                }
                if (connectRemote) {
                    // E.g. remoteHost set with remotePort 53 builds an InetSocketAddress resolved
                    // from that name; a target that makes connect throw UnresolvedAddressException
                    // is reported by the handler below.
                    channel.socket().connect(remoteHost == null ?
                            remoteAddress == null ? remoteSocketAddress :
                                    new InetSocketAddress(remoteAddress,
                                            remotePort) :
                            new InetSocketAddress(remoteHost, remotePort));
                }
                onChannelBound(channel);
                opened = true;
                // A key left from an earlier selector is cancelled before the new key replaces it;
                // errors while cancelling are ignored.
                if (selectionKey != null) {
                    try {
                        selectionKey.cancel();
                    } catch (Throwable ignored) {
                        //ignored
                    }
                }
                selectionKey = channel.register(selector, interestOps, this);
                // Reports the socket's real addresses, such as the ephemeral port chosen by
                // bind(null); the remote address is null when the channel was not connected.
                onBound(channel.socket().getLocalSocketAddress(),
                        channel.socket().getRemoteSocketAddress());
            } else {
                if (selectionKey != null) {
                    try {
                        selectionKey.cancel();
                    } catch (Throwable ignored) {
                        //ignored
                    }
                }
                channel.configureBlocking(false);
                selectionKey = channel.register(selector, interestOps, this);
                if (!opened) {
                    opened = true;
                    onBound(channel.socket().getLocalSocketAddress(),
                            channel.socket().getRemoteSocketAddress());
                }
            }
        } catch (UnresolvedAddressException ex) {
            // Failure also marks the handler opened, so a later register of a partly set-up
            // channel does not call onBound.
            opened = true;
            onUnresolvedAddress();
        } catch (IOException ex) {
            opened = true;
            this.onError(ex);
        }
    }

    @Override
    protected final void handleKey(final SelectionKey key) throws IOException {
        // One selection can report both bits, and then onReadable runs before onWritable.
        final int readyOps = key.readyOps();
        if ((readyOps & SelectionKey.OP_READ) != 0) {
            this.onReadable(channel);
        }
        if ((readyOps & SelectionKey.OP_WRITE) != 0) {
            this.onWritable(channel);
        }
    }

    protected void onChannelOpened(DatagramChannel channel) {
        //to be overridden
    }

    protected void onChannelBound(DatagramChannel channel) {
        //to be overridden
    }

    protected abstract void onError(IOException ex);

    protected abstract void onBound(SocketAddress localAddress,
                                    SocketAddress remoteAddress);

    protected abstract void onReadable(DatagramChannel channel)
            throws IOException;

    protected abstract void onWritable(DatagramChannel channel)
            throws IOException;

    protected abstract void onUnresolvedAddress();

    @Override
    protected final void release() {
        // The channel is closed only while ownsChannel is set; the key is cancelled and cleared
        // regardless, and onDestroyed runs last.
        if (ownsChannel) {
            final DatagramChannel currentChannel = this.channel;
            if (currentChannel != null) {
                try {
                    currentChannel.close();
                } catch (Throwable ignored) {
                    //ignored
                }
            }
        }
        if (selectionKey != null) {
            try {
                selectionKey.cancel();
            } catch (Throwable ignored) {
                //ignored
            }
            selectionKey = null;
        }
        onDestroyed();
    }

    protected abstract void onDestroyed();

    @Override
    public final void close() {
        try {
            channel.socket().close();
        } catch (Throwable ignored) {
            //ignored
        }
        this.markClosed(true);
    }

    protected final void setReadInterest(boolean enabled) {
        // Acts only on a change, so repeated calls with the same value touch neither the key nor
        // the selector.
        if (enabled != ((interestOps & SelectionKey.OP_READ) != 0)) {
            if (enabled) {
                interestOps |= SelectionKey.OP_READ;
            } else {
                interestOps &= ~SelectionKey.OP_READ;
            }
            // Before registration only the field changes, and register later applies it to the new
            // key.
            if (selectionKey != null) {
                selectionKey.interestOps(interestOps);
                if (enabled) {
                    // Only enabling wakes the selector, so a blocked select sees the new interest;
                    // a cleared bit takes effect at the next selection.
                    this.wakeUp();
                }
            }
        }
    }

    protected final void setWriteInterest(boolean enabled) {
        if (enabled != ((interestOps & SelectionKey.OP_WRITE) != 0)) {
            if (enabled) {
                interestOps |= SelectionKey.OP_WRITE;
            } else {
                interestOps &= ~SelectionKey.OP_WRITE;
            }
            if (selectionKey != null) {
                selectionKey.interestOps(interestOps);
                if (enabled) {
                    this.wakeUp();
                }
            }
        }
    }
}
