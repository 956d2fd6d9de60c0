/*
 * Subclasses turn the address into an InetAddress for use with java.net APIs.
 */
package net.address;

import java.net.InetAddress;

/**
 * An address of a host, numeric or by name.
 */
public abstract class IpAddress {

    public abstract InetAddress toInetAddress();

}
