/*
 * Drives one side of a connection through a set of record and handshake handlers that all share
 * this object. Inbound data is routed through currentState, starting with the plain record
 * checker, while the handshake handler sends flights whenever the shared queue becomes readable.
 * onHandshake must run first to store the output sink and schedule the current state; the final
 * outcome is passed on to the next listener.
 */
package tls;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;
import pipeline.ConnectListener;
import pipeline.DataCallback;
import pipeline.DelayedRunner;
import pipeline.ReadableListener;
import queue.BufferedQueue;

public class TlsConnection implements ConnectListener {
	/**
	 * Shared by all connections in this package.
	 */
	static final Random RANDOM = new SecureRandom();
	ReadableListener outputSink;
	byte[] clientWriteIv, clientWriteKey, serverWriteIv, serverWriteKey;
	RecordDecryptor readState, appDataState;
	boolean handshakeDone = false;
	/**
	 * Outbound queue whose readable listener is set to flightSender in the constructor.
	 */
	final BufferedQueue buffer = new BufferedQueue(16);

	/**
	 * Each handler gets this connection so it can read and change the shared state and keys.
	 */
	final DataCallback plainRecordState = new InboundRecordChecker(this);
	final DataCallback encryptedRecordState = new InboundRecordHandler(this);
	final HandshakeHandler flightSender = new HandshakeHandler(this);
	final AlertHandler alertState = new AlertHandler(this);
	final ChangeCipherSpecHandler changeCipherSpecState = new ChangeCipherSpecHandler(this);

	/**
	 * Only set by the constructor shown; clientHandshaker stays null there, so no client hello is
	 * sent.
	 */
	final ServerHandshakeHandler serverHandshaker;
	final ClientHelloHandler clientHandshaker;
	/**
	 * Handler that receives the next inbound data; it starts as plainRecordState.
	 */
	DataCallback currentState;
	ConnectListener callback;

	public TlsConnection(byte[][] certificateChain, BigInteger privateExponent, BigInteger modulus, boolean srv, ConnectListener next) {
		serverHandshaker = new ServerHandshakeHandler(this, buffer, new CertificateMessage(certificateChain), privateExponent, modulus);
		this.clientHandshaker = null;
		currentState = plainRecordState;
		callback = next;
		// Registering flightSender ties queued handshake output to sending.
		buffer.setReadableListener(flightSender);
	}

	@Override
	public void onHandshake(Object session, DelayedRunner timer, ReadableListener output) {
		outputSink = output;
		// Only a client side sends a hello before waiting for input.
		if (clientHandshaker != null) clientHandshaker.sendClientHello(session);
		// Hands the current inbound handler to the timer to be run after a delay of 5.
		timer.runAfter(currentState, 5);
	}

	@Override
	public void onConnected(Object session) {
		if (callback != null) {
			// A connection whose handshake never finished is reported as a failure with no
			// exception.
			if (handshakeDone) {
				callback.onConnected(session);
			} else {
				callback.onFailure(session, null);
			}
		}
	}

	@Override
	public void onFailure(Object session, Exception error) {
		if (callback != null) callback.onFailure(session, error);
	}
}
