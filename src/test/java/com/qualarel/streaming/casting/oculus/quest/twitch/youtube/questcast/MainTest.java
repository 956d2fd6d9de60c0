/*
 * Tests Main's navigation under Robolectric: the welcome screen and its hide box, Home's routes to
 * Help, Purchase and Add stream and back again, the premium gate on the RTMP server screen, Help's
 * mail and web intents, and the upgrade extra. Each screen is recognised by a view id that only
 * that screen has. home() is shared with other tests as their usual start.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void welcomeOnFirstStartOnlyWhenHidden() {
        // Preferences are fresh in each test, so the first launch shows the welcome screen.
        Main main = Screens.launch().get();
        assertNotNull(main.findViewById(R.id.wNextButton));
        ((CheckBox) main.findViewById(R.id.wHideCheckbox)).setChecked(true);
        Screens.click(main, R.id.wNextButton);
        assertNotNull(main.findViewById(R.id.hStartStopButton));

        // A second launch within the same test reads the stored hide choice and opens Home
        // directly.
        Main again = Screens.launch().get();
        assertNull(again.findViewById(R.id.wNextButton));
        assertNotNull(again.findViewById(R.id.hStartStopButton));
    }

    @Test
    public void nextWithoutTheBoxKeepsWelcome() {
        Main main = Screens.launch().get();
        Screens.click(main, R.id.wNextButton);
        assertNotNull(main.findViewById(R.id.hStartStopButton));
        // Without the box, Next still reaches Home, but the next launch shows welcome again.
        assertNotNull(Screens.launch().get().findViewById(R.id.wNextButton));
    }

    @Test
    public void homeOpensEachScreenAndBackReturns() {
        Main main = home();
        assertTrue(Screens.visibleTexts(main.getWindow().getDecorView()).contains("Add stream"));

        Screens.click(main, R.id.hHelpButton);
        assertNotNull(main.findViewById(R.id.hpEmailButton));
        Screens.click(main, R.id.hpBackButton);
        assertNotNull(main.findViewById(R.id.hStartStopButton));

        Screens.click(main, R.id.hPurchaseButton);
        assertNotNull(main.findViewById(R.id.dUpgradeButton));
        // System back from the upgrade screen returns to Home, not out of the app.
        main.onBackPressed();
        assertNotNull(main.findViewById(R.id.hStartStopButton));

        Screens.click(main, R.id.hAddStreamButton);
        Screens.click(main, R.id.aCustomStream);
        assertNotNull(main.findViewById(R.id.cConnectionName));
        // Back from each Add stream sub-screen returns to the Add stream list, whose own back
        // button returns to Home.
        main.onBackPressed();
        Screens.click(main, R.id.aTwitchStream);
        assertNotNull(main.findViewById(R.id.eServerList));
        main.onBackPressed();
        Screens.click(main, R.id.aYouTubeStream);
        assertNotNull(main.findViewById(R.id.eServerList));
        main.onBackPressed();
        Screens.click(main, R.id.asBackButton);
        assertNotNull(main.findViewById(R.id.hStartStopButton));

        assertFalse(main.isFinishing());
        // Back on Home finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rtmpServerNeedsPremium() {
        Main main = home();
        Screens.click(main, R.id.hAddStreamButton);
        // The RTMP server choice shows the premium dialog and does not open its screen, whose
        // rPort view stays absent.
        Screens.click(main, R.id.aRTMPStream);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Premium upgrade needed!", shadowOf(dialog).getTitle().toString());
        assertNull(main.findViewById(R.id.rPort));
    }

    @Test
    public void helpOpensMailAndWebForm() {
        Main main = home();
        Screens.click(main, R.id.hHelpButton);
        Screens.click(main, R.id.hpEmailButton);
        // getNextStartedActivity consumes started intents in order, so each click's intent is read
        // straight after it.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        Screens.click(main, R.id.hpWebFormButton);
        assertEquals("http", shadowOf(main).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void upgradeExtraOpensUpgradeOverHome() {
        // The extra opens the upgrade screen on top of Home, so back leads to Home.
        Main main = Screens.launch(new Intent().putExtra("QUESTCAST_UPGRADE", true)).get();
        assertNotNull(main.findViewById(R.id.dUpgradeButton));
        main.onBackPressed();
        assertNotNull(main.findViewById(R.id.hStartStopButton));
    }

    /** Main past the welcome screen. */
    static Main home() {
        Main main = Screens.launch().get();
        Screens.click(main, R.id.wNextButton);
        return main;
    }
}
