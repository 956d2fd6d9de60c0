/*
 * Runs multicast DNS for a StreamClient, passing 0xffff as a fixed third argument to the base
 * constructor. A stopped service or request is reported only by printing the exception and its
 * stack trace between banner lines.
 */
package app.data;

import java.net.NetworkInterface;

import mdns.MulticastDns;

class MdnsSession extends MulticastDns {
	final StreamClient owner;
	
	MdnsSession(final StreamClient owner, final String name, final NetworkInterface networkInterface) {
		super(name, networkInterface, 0xffff);
		this.owner = owner;
	}
	
	@Override
	protected void onStopped(final boolean isService, final Exception ex) {
		System.out.println("##################################################################################");
		System.out.println("MDNS " + (isService ? "SERVICE" : "REQUEST") + " EXCEPTION: " + ex);
		ex.printStackTrace();
		System.out.println("##################################################################################");
	}
}
