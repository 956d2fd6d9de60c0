/*
 * Drives LicenseChecker against a PlayStore whose product query is overridden, and records the
 * listener calls. Answers arrive as tasks on the main looper, so each test runs idle() before
 * checking them. The two cases are a complete answer in reversed order and an answer missing a
 * level.
 */
package billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.List;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import store.PlayStore;

/** The billing layer's rules, against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {

    /** Records what the layer reports. */
    static class Recorder implements LicenseChecker.Listener {
        /**
         * The last array passed to onProducts, null until then; owned counts onOwned calls.
         */
        UpgradeProduct[] products;
        int owned;

        @Override
        public void onProducts(UpgradeProduct[] products) {
            this.products = products;
        }

        @Override
        public void onOwned() {
            owned++;
        }
    }

    private final Recorder recorder = new Recorder();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storePricesFillTheFourLevels() {
        // The store lists its products in another order than the levels.
        PlayStore reversed = new PlayStore() {
            @Override
            public synchronized List<Listing> queryProducts(String[] ids) {
                List<Listing> listings = super.queryProducts(ids);
                Collections.reverse(listings);
                return listings;
            }
        };
        LicenseChecker checker = new LicenseChecker(reversed, recorder);
        checker.setState(false, null);
        // Nothing is reported before the looper runs, so products is still null here.
        assertNull(recorder.products);
        idle();
        // The listener gets the checker's own array, not a copy. Each slot is matched to its level
        // by index even though the store answered in reverse.
        assertSame(recorder.products, checker.products);
        double[] amounts = new double[4];
        for (int level = 0; level < 4; level++) {
            assertEquals(level, recorder.products[level].level);
            assertEquals(UpgradeProductIds.upgradeIds[level], recorder.products[level].id);
            assertEquals("USD", recorder.products[level].details.currency);
            amounts[level] = recorder.products[level].details.amount;
        }
        // Prices as the PlayStore lists them, in level order.
        assertArrayEquals(new double[] { 25, 35, 50, 100 }, amounts, 0);
        assertEquals(0, recorder.owned);
    }

    @Test
    public void noStoreAnswerLeavesProductsNull() {
        final boolean[] done = new boolean[1];
        // The store's answer lacks a level: no prices are shown rather than some.
        PlayStore silent = new PlayStore() {
            @Override
            public synchronized List<Listing> queryProducts(String[] ids) {
                return super.queryProducts(ids).subList(0, 3);
            }
        };
        LicenseChecker checker = new LicenseChecker(silent, recorder);
        // With one listing missing, the callback still runs while neither the listener nor the
        // checker gets any products.
        checker.setState(true, () -> done[0] = true);
        idle();
        assertNull(recorder.products);
        assertNull(checker.products);
        assertTrue(done[0]);
    }
}
