package util;

public final class SleepUtil {

    private SleepUtil() {
    }

    /**
     * Sleeps; an interrupt ends the sleep early and is swallowed (cancelling sets its own flag first).
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }
}
