/*
 * Holds one callback with the subject and context it is invoked with, forwarding each dispatched
 * message to it.
 */
package callbacks;

public class CallbackEntry
{

    private Callback callback;
    private Object subject;
    private Object context;

    public void dispatch(Object message)
    {
        callback.invoke(subject, message, context);
    }

    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }
}
