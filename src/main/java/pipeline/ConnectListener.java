/*
 * Callbacks for connection progress: connected, handshake (given a runner and a listener), or
 * failure.
 */
package pipeline;

public interface ConnectListener {
	void onConnected(Object source);
	void onHandshake(Object source, DelayedRunner delayedRunner, ReadableListener readableListener);
	void onFailure(Object source, Exception ex);
}
