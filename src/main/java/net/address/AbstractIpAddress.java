/*
 * Converts a JDK InetAddress into the matching Ipv4Address or Ipv6Address built from its raw
 * bytes, and returns null for any other InetAddress subtype.
 */
package net.address;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

public abstract class AbstractIpAddress extends IpAddress {

    public static AbstractIpAddress fromInetAddress(InetAddress address) {
        if(address instanceof Inet4Address)
            return new Ipv4Address(address.getAddress());
        else if(address instanceof Inet6Address)
            return new Ipv6Address(address.getAddress());
        else
            return null;
    }

}
