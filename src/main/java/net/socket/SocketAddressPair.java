/*
 * Holds a connection's local and remote socket addresses together as one value and prints both
 * through NetAddresses formatting.
 */
package net.socket;

import java.net.SocketAddress;
import net.NetAddresses;

/**
 * Immutable holder of a connection's local and remote endpoints.
 */
public class SocketAddressPair {
	public final SocketAddress local;
	public final SocketAddress remote;
	
	public SocketAddressPair( SocketAddress local, SocketAddress remote) {
		this.local = local;
		this.remote = remote;
	}

	@Override
	public String toString() {
		// Each endpoint is handed to the formatter exactly as stored, including a null one.
		return "NIOSocketAddressPair [local=" + NetAddresses.formatSocketAddress(local) + ", remote=" + NetAddresses.formatSocketAddress(remote) + "]";
	}
}
