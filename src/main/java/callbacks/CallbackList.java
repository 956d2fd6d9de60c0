/*
 * Keeps callback entries and runs them in list order; each fire empties the list afterwards.
 */
package callbacks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CallbackList
{
    private List callbacks = new ArrayList();

    public boolean hasPending()
    {
        return !callbacks.isEmpty();
    }

    public void fire(Object message)
    {
        for (Iterator i = callbacks.iterator(); i.hasNext(); )
        {
            CallbackEntry entry = (CallbackEntry) i.next();
            entry.dispatch(message);
        }
        // Clearing follows the loop, so if a dispatch throws, the remaining and already-run
        // entries all stay in the list.
        callbacks.clear();
    }
}
