package callbacks;

/**
 * Runs synchronously on the thread that calls CallbackList.fire.
 */
public interface Callback
{

    /**
     * Invoked by a {@link CallbackEntry} when its {@link CallbackList} is fired.
     *
     * @param subject The subject stored with the callback entry.
     * @param message The message passed to {@link CallbackList#fire(Object)}.
     * @param context The context stored with the callback entry.
     */
    public void invoke(Object subject, Object message, Object context);
}
