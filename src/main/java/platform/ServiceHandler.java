package platform;

import android.content.Context;
import android.os.PowerManager;

import app.util.android.AndroidUtils;

/**
 * Holds a wake lock of the given type while the service works. Created before the service has a Context, so the
 * lock is made on the first start.
 */
public final class ServiceHandler {

    private final Context context;
    private final int type;
    private final String tag;
    private PowerManager.WakeLock lock;

    public ServiceHandler(Context context, int type, String tag) {
        this.context = context;
        this.type = type;
        this.tag = tag;
    }

    public synchronized void start() {
        if (lock == null) {
            lock = AndroidUtils.newWakeLock(context, type, tag);
            lock.setReferenceCounted(false);
        }
        if (!lock.isHeld()) {
            lock.acquire();
        }
    }

    public synchronized void stop() {
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
    }
}
