/*
 * Clock whose now is SystemClock.elapsedRealtime: milliseconds since boot, counting deep sleep and
 * unaffected by wall-clock changes.
 */
package app.rate;

import android.os.SystemClock;

import timing.Clock;

public class ElapsedClock implements Clock {

    public static final Clock INSTANCE = new ElapsedClock();

    private ElapsedClock() {
    }

    @Override
    public long now() {
        return SystemClock.elapsedRealtime();
    }
}
