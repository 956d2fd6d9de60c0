/*
 * Session callbacks: onAttach hands over the FlowControl, and readiness, I/O error and shutdown
 * events follow. The pipe endpoints return false from both error hooks.
 */
package net.socket;

import java.io.IOException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public interface StreamListener {

    void onAttach(FlowControl flowControl, Object session);

    void onReadable(ReadableByteChannel channel) throws IOException;

    boolean handleReadError(IOException ex);

    void onWritable(WritableByteChannel channel) throws IOException;

    boolean handleWriteError(IOException ex);

    void onShutdown(SessionAction action, Exception reason);

}
