/*
 * Hands each task given to execute to AndroidUtils.runOnMainThread instead of running it itself;
 * constructor arguments pass unchanged to BaseExecutor.
 */
package executor;

import concurrent.BaseExecutor;
import app.util.android.AndroidUtils;

public class DelegatingExecutor extends BaseExecutor {

    public DelegatingExecutor(int initialCapacity, boolean arrayCapacity) {
        super(initialCapacity, arrayCapacity);
    }

    @Override
    public void execute(Runnable runnable) {
        AndroidUtils.runOnMainThread(runnable);
    }

}
