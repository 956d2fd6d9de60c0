/*
 * Forwards each NioSocket event to an optional StreamListener set after construction. With no
 * listener, events are dropped and read or write errors count as unhandled, so the connection is
 * forcibly closed.
 */
package net.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

/**
 * A NioSocket that forwards its events to a {@link StreamListener}.
 * @see BufferedNioSocket
 */
public final class ListenerNioSocket extends NioSocket implements FlowControl {
	private StreamListener listener = null;

	public ListenerNioSocket(final String host, final int port) {
		super(host, port);
	}

	public ListenerNioSocket(final SocketChannel channel) {
		super(channel);
	}
	
	public void setListener(StreamListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onConnect(InetSocketAddress local, InetSocketAddress remote) {
		if (listener!=null) {
			// The listener gets this socket for flow control along with the address pair.
			listener.onAttach(this, new SocketAddressPair(local, remote));
		}
	}

	@Override
	protected void onRead(ReadableByteChannel channel) throws IOException {
		if (listener!=null) 
			listener.onReadable(channel);		
	}

	@Override
	public boolean handleReadError(IOException e1) {
		return listener!=null && listener.handleReadError(e1);
	}

	@Override
	protected void onWrite(WritableByteChannel channel) throws IOException {
		if ( listener!=null)
			listener.onWritable(channel);
	}

	@Override
	public boolean handleWriteError(IOException e1) {
		return listener!=null && listener.handleWriteError(e1);
	}

	@Override
	public void onClose(SessionAction action, Exception e1) {
		if (listener!=null)
			listener.onShutdown(action,e1);		
	}
	
	@Override
	public void finish() {
		// Requests a graceful close: the write direction shuts down, and reads may continue.
		scheduleClose(false);
	}

	@Override
	protected boolean handleFailure(Exception e1) {
		// Failures from onClose are printed, not rethrown.
		e1.printStackTrace();
		return true;
	}

}
