/*
 * SocketClient's RtmpServer calls onListening, onFailed and onStopped. The RtmpLink of each
 * accepted player calls the player events.
 */
package app.data;

/**
 * Events of the RTMP server that connectTo starts, called on the reactor thread.
 */
public interface ConnectionListener {
	void onListening(String host, int port);

	/**
	 * The server could not start; portBusy when the port was taken.
	 */
	void onFailed(Exception e, boolean portBusy);

	/**
	 * A player connected; closing player disconnects it.
	 */
	void onPlayerConnected(String address, ConnectionHandle player);

	/**
	 * Sent when the player's play was answered and the stream output began.
	 */
	void onPlayerPlaying(String address);

	/**
	 * A player left; a null error is a clean close.
	 */
	void onPlayerClosed(String address, Exception e);

	void onStopped();
}
