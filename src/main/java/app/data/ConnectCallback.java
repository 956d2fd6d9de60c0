package app.data;

/**
 * Outcome of connectUrl, called on the reactor thread.
 */
public interface ConnectCallback {
	/**
	 * The ingest accepted the publish and frames are on their way.
	 */
	void onConnected();

	/**
	 * The connection ended; a null error is a clean stop.
	 */
	void onFailed(Exception e);
}
