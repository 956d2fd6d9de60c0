package timing.nano;

import timing.Clock;

/**
 * Monotonic clock from {@link System#nanoTime()}, in milliseconds.
 */
public final class NanoClock implements Clock {

    public static final NanoClock INSTANCE = new NanoClock();

    private NanoClock() {
    }

    @Override
    public long now() {
        return System.nanoTime() / 1_000_000;
    }
}
