/*
 * Runs the responder loop for a MulticastDns owner. It binds a socket to port 5353, joins the IPv4
 * and IPv6 mDNS groups on the chosen interfaces, then receives datagrams until a receive fails or
 * close() is seen. For each PTR question with registered answers, it multicasts every answer the
 * query does not already list. Each reply leaves from the local address NetAddresses picks for the
 * sender and goes to the group of the sender's address family. The socket field and closed flag
 * are shared with close(), which may run on another thread, and the finally block closes whatever
 * socket the field still holds.
 */
package mdns;

import dns.DnsPacket;
import dns.Question;
import dns.ResourceRecord;
import dnsrecord.PTRRecord;
import net.NetAddresses;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unchecked", "rawtypes"})
class ReceiverThread extends Thread
{
    final MulticastDns owner;
    // Written by run() and cleared by close(); the loop treats null as a request to stop.
    private volatile MulticastSocket socket = null;
    // Set by close(), so that a close before run() opens the socket still ends the thread.
    private volatile boolean closed = false;
    
    public ReceiverThread(MulticastDns owner)
    { 
        super();
        this.owner = owner;
        setDaemon(true);
    }

    public ReceiverThread(MulticastDns owner, String name)
    { 
        super(name); 
        this.owner = owner; 
        setDaemon(true);
    }
    
    public void run()
    {
        Exception cause = null;
        // Maps each local address that triggered a group join to its interface, so a reply can go
        // out through the interface that owns the chosen source address.
        final Map receivingInterfaces = new HashMap();
        
        try
        {   
            byte[] buffer = null;
            try
            {
                // Any exception before the receive loop, from opening the socket or allocating the
                // buffer, becomes cause and skips the loop.
                socket = new MulticastSocket(5353);
                // Read back because close() may already have cleared the field.
                MulticastSocket s = socket;
                if (s != null)
                {   
                    // An IOException from any join ends the joining silently; groups joined so far
                    // stay joined and receiving still starts.
                    try
                    {
                        Enumeration ifaces;
                        // With no configured interface every system interface is tried; otherwise
                        // only the owner's one.
                        if (owner.networkInterface == null) {
                            ifaces = NetworkInterface.getNetworkInterfaces();
                        }
                        else {
                            ifaces = new SingleInterfaceEnumeration(this);
                        }
                        
                        while (ifaces.hasMoreElements())
                        {
                            NetworkInterface networkInterface = 
                                         (NetworkInterface)ifaces.nextElement();
                            if (!networkInterface.isLoopback() &&
                                 networkInterface.supportsMulticast())
                            {
                                // Per-interface copies of the flags let the first IPv4 address
                                // join the IPv4 group and the first IPv6 address join the IPv6
                                // group, each at most once; later addresses are neither joined nor
                                // mapped.
                                boolean ipv4 = owner.ipv4Enabled;
                                boolean ipv6 = owner.ipv6Enabled;
                                Enumeration addresses = 
                                            networkInterface.getInetAddresses();
                                while (addresses.hasMoreElements())
                                {
                                    InetAddress address = 
                                                (InetAddress)addresses.nextElement();
                                    if ((address instanceof Inet4Address) && ipv4)
                                    {
                                        s.joinGroup(MulticastDns.IPV4_SOCKET, 
                                                                networkInterface);
                                        receivingInterfaces.put(address, 
                                                                networkInterface);
                                        ipv4 = false;
                                    }
                                    else if ((address instanceof Inet6Address) && ipv6)
                                    {
                                        s.joinGroup(MulticastDns.IPV6_SOCKET, 
                                                                networkInterface);
                                        receivingInterfaces.put(address, 
                                                                networkInterface);
                                        ipv6 = false;
                                    }
                                }
                            }
                        }
                    }
                    catch (IOException ex) { }
                }
                // DatagramPacket truncates longer datagrams, so at most bufferSize bytes of each
                // one reach the parser.
                buffer = new byte[owner.bufferSize];
            }
            catch (Exception ex) { cause = ex; }
            
            // cause stays null while packets are handled; only a failed receive or an exception
            // thrown by onStopped sets it.
            while (cause == null)
            {
                MulticastSocket s;
                DatagramPacket msg;
                InetAddress srcAddr;
                boolean ipv4;
                try
                {
                    s = socket;
                    // Closed through close(): stop without reporting
                    if (s == null || closed) { return; }
                    
                    msg = new DatagramPacket(buffer, buffer.length);
                    // The one buffer is reused for every datagram and is parsed before the next
                    // receive.
                    s.receive(msg);
                    
                    srcAddr = msg.getAddress();
                    // The sender's address family picks which group the replies go to.
                    ipv4 = (srcAddr instanceof Inet4Address);
                }
                catch (Exception ex) { cause = ex; break; }
                    
                try
                {
                    List questions;
                    Iterator i;
                    // Only the msg.getLength() bytes actually received are parsed.
                    DnsPacket packet = 
                            new DnsPacket(buffer, 0, msg.getLength(), true);
                    if (packet.response) { continue; }
                    
                    questions = packet.questions;
                    // Found on the first answer to be sent and reused for the rest of this packet
                    // once it is non-null.
                    InetAddress srcAddrAlt = null;
                    for (i = questions.iterator(); i.hasNext();)
                    {
                        List answers;
                        Iterator j;
                        Question question = (Question)i.next();
                        // Only PTR queries (type 12) are answered
                        if (question.type != 12) { continue; }
                        
                        // Only names registered through register() produce replies.
                        answers = 
                            (List)owner.answersByName.get(question.name);
                        if (answers != null)
                        {
                            for (j = answers.iterator(); j.hasNext();)
                            {
                                Answer answer = (Answer)j.next();
                                List answers_ = packet.answers;
                                Iterator k = answers_.iterator();
                                // Skip answers the query already lists as known
                                boolean known = false;
                                for (; k.hasNext();)
                                {
                                    ResourceRecord record_ = (ResourceRecord)k.next();
                                    if (record_ instanceof PTRRecord)
                                    {
                                        PTRRecord ptr = (PTRRecord)record_;
                                        // Only the target is compared, not the record name, so a
                                        // listed PTR with an equal target suppresses this answer
                                        // under any question of the packet.
                                        if (answer.target().equals(ptr.target)) { known = true; break; }
                                    }
                                }
                                
                                if (!known)
                                {
                                    if (srcAddrAlt == null) {
                                        srcAddrAlt = NetAddresses.routeSourceAddress(srcAddr);
                                    }
                                    
                                    // With no source address found, this answer is not sent.
                                    if (srcAddrAlt != null)
                                    {
                                        byte[] encoded;
                                        
                                        encoded = answer.encode();
                                        try {
                                            // Both interface settings are best effort:
                                            // setInterface selects the outgoing address, and then
                                            // the mapped interface is set if that address joined a
                                            // group; failures are ignored and the send still
                                            // happens.
                                            s.setInterface(srcAddrAlt);
                                        }
                                        catch (Exception ex) { }
                                        
                                        try
                                        {
                                            NetworkInterface ni = 
                                                (NetworkInterface)receivingInterfaces.get(
                                                                        srcAddrAlt);
                                            if (ni != null) {
                                                s.setNetworkInterface(ni);
                                            }
                                        } 
                                        catch (Exception ex) { }
                                        
                                        // Each answer is its own datagram to the group, not to the
                                        // sender; a failed send is caught below as a per-packet
                                        // error and skips the packet's remaining answers.
                                        s.send(new DatagramPacket(
                                                        encoded, encoded.length, (ipv4 ? 
                                                            owner.IPV4_SOCKET : owner.IPV6_SOCKET)));
                                    }                                        
                                }
                            }
                        }
                    }
                }
                catch (Exception ex)
                {
                    // If the callback throws, that exception becomes cause and ends the loop, and
                    // it is then reported through onStopped(true, ...) unless close() was called.
                    try { owner.onStopped(false, ex); }
                    catch (Exception ex2) { cause = ex2; }
                }
            }
            
            // Skipped after close(), so an explicit stop is not reported; a socket that could not
            // be opened is.
            if (!closed) { owner.onStopped(true, cause); }
        }
        finally
        {
            // After close() the field is already null, and close() has closed the socket itself.
            MulticastSocket socket_ = socket;
            socket = null;
            if (socket_ != null)
            {
                try { socket_.close(); } catch (Exception ex) { }
            }
        }
    }    
    
    // Called by MulticastDns.stop() on the caller's thread.
    public void close()
    {
        closed = true;
        MulticastSocket s = socket;
        // Cleared before closing, so the receive that the close ends is not reported.
        socket = null;
        if (s != null) {
            try { s.close(); } catch (Exception ex) { }
        }
        // Closing the socket makes a blocked receive() throw; the interrupt also sets the thread's
        // interrupt status.
        interrupt();
    }
}
