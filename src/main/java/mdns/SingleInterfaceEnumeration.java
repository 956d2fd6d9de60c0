/*
 * A one-element Enumeration yielding the owner's configured interface, so ReceiverThread can use
 * its all-interfaces loop unchanged; the interface is read at nextElement() time, and a second
 * call throws NoSuchElementException.
 */
package mdns;

import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.NoSuchElementException;

class SingleInterfaceEnumeration implements Enumeration
{
    final ReceiverThread receiver;
    
    private boolean pending;
    
    @Override
    public Object nextElement()
        { return nextInterface(); }

    SingleInterfaceEnumeration(ReceiverThread receiver)
        { this.receiver = receiver; pending = true; }
        
    public boolean hasMoreElements()
        { return pending; }

    public NetworkInterface nextInterface()
    {
        if (!pending) { throw new NoSuchElementException(); }
        
        pending = false;
        return receiver.owner.networkInterface;
    }
}
