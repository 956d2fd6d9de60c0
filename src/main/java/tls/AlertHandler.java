/*
 * Handles an alert record body of exactly two bytes, level then description: it logs both, throws
 * on a fatal level and otherwise returns control to the connection's current state.
 */
package tls;

import pipeline.Completion;
import pipeline.DataCallback;

public class AlertHandler implements DataCallback
{
    private final TlsConnection context;

    public AlertHandler(TlsConnection context)
    {
        this.context = context;
    }

    @Override
    public void onData(Object arg, byte[] buf, int off, int len, Completion completion)
    {
        if (len != 2)
        {
            throw new IllegalArgumentException();
        }

        AlertLevel level = AlertLevel.fromCode(buf[off]);
        AlertDescription desc = AlertDescription.fromCode(buf[off + 1]);

        System.out.println("Alert: " + level + ": " + desc);

        if (level == AlertLevel.FATAL)
        {
            throw new IllegalStateException("Alert: " + level + ": " + desc);
        }

        // Non-fatal alerts change no state; the next 5-byte record header goes to whichever state
        // was reading before.
        completion.nextHandler = context.currentState;
        completion.position = 5;
    }
}
