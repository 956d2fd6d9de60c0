package tls;

public class Envelope
{
    public final Object payload;
    public final boolean flag;

    public Envelope(Object payload)
    {
        this.payload = payload;
        this.flag = false;
    }

    public Envelope(Object payload, boolean flag)
    {
        this.payload = payload;
        this.flag = flag;
    }
}
