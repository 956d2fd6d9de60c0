/*
 * Adapts a NioSocket to pipeline callbacks by reading fixed-size chunks into a byte array and
 * writing data pulled from a Reader. runAfter asks for a given number of bytes, and onRead gathers
 * them across as many read events as needed before passing the full chunk to the DataCallback.
 * onReadable or startWrite hands over a Reader, and onWrite fills a buffer from it and drains that
 * buffer to the channel. Read and write interest stay on only while a positive length is pending.
 * Connect and close events go to the optional ConnectListener.
 */
package net.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import pipeline.Completion;
import pipeline.ConnectListener;
import pipeline.DataCallback;
import pipeline.DelayedRunner;
import pipeline.ReadRequest;
import pipeline.Reader;
import pipeline.ReadableListener;

/**
 *  If applications are ok with a simple implementation they can use this, otherwise they can adapt it for their own purpose
 */
public class BufferedNioSocket extends NioSocket implements ReadableListener, DelayedRunner {
	/**
	 * The target byte count and handler set by runAfter; onRead repeats while position is still
	 * positive after each onData call.
	 */
	final private Completion readRequest = new Completion();
	final private ReadRequest writeState = new ReadRequest();
	private ConnectListener connectionHandler = null;
	private SocketAddressPair addressPair = null;
	/**
	 * Both buffers start at 2048 bytes and are replaced by larger arrays when a request exceeds
	 * them; wrapping with limit 0 makes the first hasRemaining false, so a fresh chunk starts.
	 */
	private byte[] readBuffer = new byte[2048];
	private ByteBuffer readByteBuffer = ByteBuffer.wrap(readBuffer,0,0);
	private byte[] writeBuffer = new byte[2048];
	private ByteBuffer writeByteBuffer = ByteBuffer.wrap(writeBuffer,0,0);

	public BufferedNioSocket(SocketChannel channel,ConnectListener handler) {
		super(channel);
		connectionHandler = handler;
	}

	@Override
	protected void onConnect(InetSocketAddress local, InetSocketAddress remote) {
		addressPair = new SocketAddressPair(local,remote);
		// Passes this socket for both of the last two handshake arguments.
		if (connectionHandler!=null)
			connectionHandler.onHandshake(addressPair, this, this);
	}

	@Override
	protected void onRead(ReadableByteChannel driverChannel) throws IOException {
		// Example: runAfter(h, 100) sets the limit to 100; if the channel yields 60 bytes, the
		// method returns and the next read event fills the remaining 40 before onData sees all
		// 100.
		while(readRequest.position>0) {
			if (readRequest.position>readBuffer.length) {
				readBuffer = new byte[readRequest.position];
				readByteBuffer = ByteBuffer.wrap(readBuffer);
			}
			if ( ! readByteBuffer.hasRemaining() ) {
				((Buffer) readByteBuffer).position(0);
				((Buffer) readByteBuffer).limit(readRequest.position);
			}
			driverChannel.read(readByteBuffer);
			if ( readByteBuffer.hasRemaining() )
				return ;
			readRequest.nextHandler.onData(addressPair, readBuffer, 0, readRequest.position, readRequest);
		}
		// Nothing more is requested, so read events stop until runAfter asks again.
		setReadEnabled(false);
	}

	@Override
	protected boolean handleReadError(IOException e1) {
		// Returning false means a read error forcibly closes the connection.
		return false;
	}

	@Override
	protected void onWrite(WritableByteChannel driverChannel) throws IOException {
		// Bytes left from the previous chunk must go out before the reader is asked for more, or
		// output would be reordered.
		if ( writeByteBuffer.hasRemaining() ) {
			driverChannel.write(writeByteBuffer);
			if ( writeByteBuffer.hasRemaining() )
				return ;
		}
		while (writeState.nextLength>0) {
			if (writeState.nextLength>writeBuffer.length) {
				writeBuffer = new byte[writeState.nextLength];
				writeByteBuffer = ByteBuffer.wrap(writeBuffer);
			}
			// The reader reports where it put data via writeState offset and length; the loop ends
			// only once nextLength is no longer positive.
			writeState.reader.read(writeBuffer, 0 , writeBuffer.length, writeState);
			// an empty chunk is skipped and the reader asked again
			if (writeState.length>0 ) {
				((Buffer) writeByteBuffer).limit(writeState.offset +writeState.length);
				((Buffer) writeByteBuffer).position(writeState.offset);
				// The limit is set before the position above, because moving the position past the
				// old limit first would throw.
				driverChannel.write(writeByteBuffer);			
				if ( writeByteBuffer.hasRemaining() )
					return ;
			}
		}
		setWriteEnabled(false);
	}

	@Override
	protected boolean handleWriteError(IOException e1) {
		return false;
	}

	@Override
	protected void onClose(SessionAction action, Exception e1) {
		if (connectionHandler==null)
			return;
		// TERMINATE reports the failure cause; every graceful action, including each half-close,
		// reports onConnected.
		if ( action==SessionAction.TERMINATE)
			connectionHandler.onFailure(addressPair,e1);
		else
			connectionHandler.onConnected(addressPair);
	}

	@Override
	protected boolean handleFailure(Exception e1) {
		return false;
	}

	@Override
	public void onReadable(Object src,  Reader req, int available) {
		// Throws ClassCastException if src is not a SocketAddressPair.
		startWrite((SocketAddressPair)src,req,available);
	}

	public void startWrite(SocketAddressPair src, Reader req, int available) {
		writeState.source = src;
		writeState.reader = req;
		writeState.nextLength = available;
		// A zero or negative amount turns write interest off.
		setWriteEnabled(available>0);
	}

	@Override
	public void runAfter(DataCallback req, int position) {
		readRequest.nextHandler = req;
		readRequest.position = position;
		setReadEnabled(position>0);
	}
	
}
