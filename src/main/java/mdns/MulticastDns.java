/*
 * Configures a multicast DNS responder and owns its ReceiverThread. register() fills a name-keyed
 * answer map that the thread reads when matching questions. start() and stop() are synchronized on
 * this object, so at most one thread runs at a time, and a stopped responder can be started again.
 */
package mdns;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.address.Ipv6Address;

public class MulticastDns 
{
    /**
     * The mDNS groups, both on port 5353; the receiver joins them and sends its replies to them.
     */
    private static final InetAddress IPV4_GROUP = createIpv4Address(224, 0, 0, 251);
    private static final InetAddress IPV6_GROUP = resolveIpv6Address("FF02::FB");
    
    static final InetSocketAddress IPV4_SOCKET = 
        new InetSocketAddress(IPV4_GROUP, 5353);
    static final InetSocketAddress IPV6_SOCKET = 
        new InetSocketAddress(IPV6_GROUP, 5353);
    
    final NetworkInterface networkInterface;
    /**
     * Each registered name maps to its answers in registration order; HashMap lookups depend on
     * the key's equals and hashCode.
     */
    final Map answersByName;
    final int bufferSize;
    
    /**
     * Read by the receiver only while it joins groups, so later changes leave the joined groups as
     * they are.
     */
    volatile boolean ipv4Enabled, ipv6Enabled;
    
    private final String hostName;
    private volatile ReceiverThread receiver;

    /**
     * A null interface means every suitable interface; 0xffff is a 65535-byte receive buffer.
     */
    public MulticastDns(String hostName)
        { this(hostName, null, 0xffff); }
    
    public MulticastDns(String hostName, NetworkInterface networkInterface, 
                        int bufferSize)
    {
        this.hostName = hostName;
        this.networkInterface = networkInterface;
        this.answersByName = new HashMap();
        this.bufferSize = bufferSize;
        this.receiver = null;
        this.ipv4Enabled = true;
        this.ipv6Enabled = true;
    }
    
    /**
     * Duplicates are kept and each is sent separately; returns this for chaining.
     */
    public final MulticastDns register(Answer record)
    {
        List answers = (List)answersByName.get(record.name());
        if (answers == null) {
            answers = new ArrayList();
            answersByName.put(record.name(), answers);
        }
        answers.add(record);
        return this;
    }
    
    public final void setProtocols(boolean useIpv4, boolean useIpv6)
    {
        ipv4Enabled = useIpv4;
        ipv6Enabled = useIpv6;
    }

    public final synchronized void start()
    {
        if (receiver == null)
        {
            receiver = (hostName == null ? new ReceiverThread(this) 
                                         : new ReceiverThread(this, hostName));
            receiver.start();
        }
    }
    
    public final synchronized void stop()
    {
        if (receiver != null)
        {
            // Clearing the field lets a later start() create a new thread.
            receiver.close();
            receiver = null;
        }
    }
    
    /**
     * Called on the receiver thread. If one packet fails, the flag is false and receiving goes on.
     * If the socket cannot be opened, or the loop ends without stop(), the flag is true and the
     * cause is passed.
     */
    protected void onStopped(boolean normalTermination, Exception cause)
        { }        

    /**
     * Each int keeps its low eight bits, so 224 becomes the byte -32; null is returned on
     * UnknownHostException.
     */
    private static InetAddress createIpv4Address(int b0, int b1, int b2, int b3)
    {
        InetAddress address = null;
        try {
            address = Inet4Address.getByAddress(new byte[] 
                { (byte)b0, (byte)b1, (byte)b2, (byte)b3 });
        } catch (UnknownHostException ex) { }
        return address;
    }
    
    private static InetAddress resolveIpv6Address(String address)
    {
        Ipv6Address ipv6 = Ipv6Address.fromString(address);
        return ipv6.toInetAddress();
    }
}
