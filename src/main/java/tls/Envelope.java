/*
 * Pairs the caller's payload object with a flag telling the send path to switch to encrypted
 * records after this record.
 */
package tls;

public class Envelope
{
    public final Object payload;
    public final boolean changeCipherSpec;

    public Envelope(Object payload)
    {
        this.payload = payload;
        this.changeCipherSpec = false;
    }

    public Envelope(Object payload, boolean changeCipherSpec)
    {
        this.payload = payload;
        this.changeCipherSpec = changeCipherSpec;
    }
}
