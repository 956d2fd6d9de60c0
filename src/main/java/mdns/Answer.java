/*
 * A record the responder can send: lookup name, target, wire bytes.
 */
package mdns;

import dns.DnsLabel;

public interface Answer
{
    public DnsLabel name();
    
    public DnsLabel target();
    
    public byte[] encode();
}
