/*
 * Wraps a host name as an IpAddress and resolves it through InetAddress.getByName on every
 * toInetAddress call. Nothing is cached, so each call may do a name lookup, and the call yields
 * null when resolution fails. Equality and the hash are based on the host text with case ignored.
 */
package net.address;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

/**
 * An address given by a host name; it is resolved on every call to {@link #toInetAddress()}.
 */
public class HostAddress extends IpAddress {

    public final String host;
    private WeakReference resolvedCache;
    private Integer cachedHash;

    public HostAddress(String host) {
        this.host = host;

        resolvedCache = null;
        cachedHash = null;
    }

    @Override
    public InetAddress toInetAddress() {
        InetAddress address = null;
        try {
            address = InetAddress.getByName(host);
        } catch (UnknownHostException e) {  }
        return address;
    }

    @Override
    public String toString() {
        return (host == null) ? "null" : host;
    }

    @Override
    public int hashCode() {
        if(cachedHash != null)
            return cachedHash;
        else {
            // Computed once, ignoring case as equals does; a null host hashes to 0.
            cachedHash = (host == null) ? 0 : host.toLowerCase(Locale.ROOT).hashCode();
            return cachedHash;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two HostAddress objects match by host ignoring case, in line with hashCode. A String
        // argument is compared exactly, case included. A null argument matches only when host is
        // null.
        if(this == o)
            return true;
        else if(o == null)
            return (host == null);
        else if(o instanceof HostAddress)
            return (host == null) ? (((HostAddress)o).host == null) : host.equalsIgnoreCase(((HostAddress)o).host);
        else if(o instanceof String)
            return ((String)o).equals(host);
        else
            return false;

    }

}
