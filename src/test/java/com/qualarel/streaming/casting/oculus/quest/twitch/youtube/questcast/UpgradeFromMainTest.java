/*
 * Tests the upgrade screen opened from Home's hPurchaseButton, against PlayStore.get(), whose
 * reachability and bought products each test sets. A purchase or an owned product shows through
 * main.settings.ipEnabled, the service's allowRemote and the "iP" entry in "cfg_svc". Without it,
 * the RTMP form is blocked. The @After hook resets the store, because PlayStore.get() state
 * outlives a single test.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;

import app.util.StringUtil;
import billing.UpgradeProductIds;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import preferences.PreferenceStorage;
import primitives.BooleanFactory;
import store.PlayStore;

/** The upgrade purchase from Main, against the store stand-in, which answers unpaid unless a test marks a product bought. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeFromMainTest {
    /**
     * Index i is level i+1, matching prices[i] and UpgradeProductIds.upgradeIds[i]; level 3 (index
     * 2) is checked by default.
     */
    private static final int[] LEVELS = {R.id.dLevel1RadioButton, R.id.dLevel2RadioButton, R.id.dLevel3RadioButton, R.id.dLevel4RadioButton};

    @After
    public void forget() {
        // Restores a reachable store with nothing bought, so the next test starts unpaid.
        PlayStore.get().setReachable(true);
        for (String id : UpgradeProductIds.upgradeIds) {
            PlayStore.get().markBought(id, false);
        }
    }

    private static Main upgradeScreen() {
        Main main = MainTest.home();
        Screens.click(main, R.id.hPurchaseButton);
        return main;
    }

    private static boolean shown(Main main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void storePricesOrUnavailableUntilRefresh() {
        PlayStore.get().setReachable(false);
        Main main = upgradeScreen();
        assertTrue(shown(main, R.id.dUnavailable));
        assertFalse(shown(main, R.id.dUpgrade));

        PlayStore.get().setReachable(true);
        // Refresh queries the store again and swaps the unavailable panel for the price list.
        Screens.click(main, R.id.dRefreshButton);
        assertFalse(shown(main, R.id.dUnavailable));
        assertTrue(shown(main, R.id.dUpgrade));
        String[] prices = {"25 USD", "35 USD", "50 USD", "100 USD"};
        for (int level = 0; level < 4; level++) {
            // Each level label begins with its price followed by a newline.
            assertTrue(TargetsTest.text(main, LEVELS[level]).startsWith(prices[level] + "\n"));
        }
        assertTrue(((RadioButton) main.findViewById(R.id.dLevel3RadioButton)).isChecked());
        assertEquals("Upgrade for 50 USD...", TargetsTest.text(main, R.id.dUpgradeButton));
        Screens.click(main, R.id.dLevel4RadioButton);
        assertEquals("Upgrade for 100 USD...", TargetsTest.text(main, R.id.dUpgradeButton));
        // A price that rounds down to nothing reads 0.
        assertEquals("0", StringUtil.formatWithSeparator(0, '\u2009'));
    }

    @Test
    public void unpaidPurchaseShowsTheErrorAndKeepsPremiumOff() {
        Main main = upgradeScreen();
        // Nothing is marked bought, so the purchase fails and premium stays off.
        Screens.click(main, R.id.dUpgradeButton);
        assertEquals("Google Play payment service unavailable.\n\nPlease try again later.\n\nYou will not be charged twice.",
                shadowOf(latestDialog()).getMessage().toString());
        assertFalse(main.settings.ipEnabled);
        assertTrue(shown(main, R.id.dUpgrade));

        main.onBackPressed();
        Screens.click(main, R.id.hAddStreamButton);
        Screens.click(main, R.id.aRTMPStream);
        assertEquals("Premium upgrade needed!", shadowOf(latestDialog()).getTitle().toString());
        // The RTMP form is never inflated behind the premium dialog, so rPort is absent.
        assertNull(main.findViewById(R.id.rPort));
    }

    @Test
    public void boughtUpgradeTurnsPremiumOnSavesItAndTellsTheService() throws Exception {
        Main main = upgradeScreen();
        // Marks the level-3 product bought, the one preselected on the screen.
        PlayStore.get().markBought(UpgradeProductIds.upgradeIds[2], true);
        Screens.click(main, R.id.dUpgradeButton);
        assertEquals("Upgrade complete!", shadowOf(latestDialog()).getTitle().toString());
        assertTrue(shown(main, R.id.dThankYou));
        assertFalse(shown(main, R.id.dUpgrade));
        assertTrue(main.settings.ipEnabled);
        CastingService service = Screens.service.get();
        // Polls for up to 200 × 10 ms, about 2 s, idling the main looper each time, until the
        // service receives allowRemote.
        for (int i = 0; i < 200 && !service.allowRemote; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(service.allowRemote);
        assertEquals(true, new PreferenceStorage(RuntimeEnvironment.getApplication(), "cfg_svc").get("iP", new BooleanFactory()));

        main.onBackPressed();
        Screens.click(main, R.id.hAddStreamButton);
        Screens.click(main, R.id.aRTMPStream);
        assertNotNull(main.findViewById(R.id.rPort));

        // Saved: kept after a restart even when the store no longer answers owned.
        PlayStore.get().markBought(UpgradeProductIds.upgradeIds[2], false);
        Main again = Screens.launch().get();
        assertTrue(again.settings.ipEnabled);

        // Restored: with the setting lost, the store's ownership answer turns premium on at start.
        again.settings.ipEnabled = false;
        again.saveSettings();
        assertFalse(Screens.launch().get().settings.ipEnabled);
        // Any upgrade product counts: owning level 1 is enough to restore premium at launch.
        PlayStore.get().markBought(UpgradeProductIds.upgradeIds[0], true);
        assertTrue(Screens.launch().get().settings.ipEnabled);
    }

    @Test
    public void rateAndTheUpdatePromptOpenTheStorePage() {
        Main main = upgradeScreen();
        Screens.click(main, R.id.dRateButton);
        // Rating opens the market URI for this package.
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        main.showUpdateRequired();
        // The update prompt's positive button opens the same store page.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }
}
