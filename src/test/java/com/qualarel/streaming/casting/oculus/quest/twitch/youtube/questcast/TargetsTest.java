/*
 * Tests Home's target editors through their views: the custom, Twitch and YouTube, and RTMP-server
 * forms, when OK is enabled, renaming and deleting rows, and editor state across recreation. Every
 * test begins from MainTest.home() and fills fields with the static helpers type and text, which
 * the other Main tests also import. Persistence is checked by Screens.launch(), whose new Main
 * reads the saved settings back.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.StreamConstants;
import config.IngestType;
import config.StreamTarget;
import config.TargetType;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Stream targets: add, edit and delete them from Home, and keep them across restarts. */
@RunWith(RobolectricTestRunner.class)
public class TargetsTest {

    @Test
    public void firstStartListsTheDefaultTargets() {
        // Both defaults are listed, in this order.
        assertEquals(List.of("Go live on YouTube", "Stream to Twitch (SFO)"), Screens.rows(MainTest.home()));
    }

    @Test
    public void customTargetIsCheckedSavedAndKept() {
        Main main = MainTest.home();
        Screens.click(main, R.id.hAddStreamButton);
        Screens.click(main, R.id.aCustomStream);
        Button ok = main.findViewById(R.id.cOK);
        // An empty form leaves OK disabled.
        assertFalse(ok.isEnabled());
        type(main, R.id.cConnectionName, "Stream to Twitch (SFO)");
        type(main, R.id.cServer, "localhost");
        // A name already used by another target keeps OK off, even with a server filled in.
        assertFalse("name in use", ok.isEnabled());
        type(main, R.id.cConnectionName, "Mine");
        assertTrue(ok.isEnabled());
        // An empty server is rejected, and so is one holding a port or a slash, since port and app
        // have their own fields.
        for (String bad : new String[] {"", "host:1", "a/b"}) {
            type(main, R.id.cServer, bad);
            assertFalse(bad, ok.isEnabled());
        }
        type(main, R.id.cServer, "localhost");
        // 70000 is above the TCP port maximum of 65535, so OK goes off.
        type(main, R.id.cPort, "70000");
        assertFalse(ok.isEnabled());
        // The default-port button fills in 1935 and turns OK back on.
        Screens.click(main, R.id.cDefaultPort);
        assertEquals("1935", text(main, R.id.cPort));
        assertTrue(ok.isEnabled());
        type(main, R.id.cPort, "1940");
        type(main, R.id.cApp, "live");
        type(main, R.id.cStreamKey, "key1");
        // The preview joins server, port and app; the stream key is not part of it.
        assertEquals("rtmp://localhost:1940/live", text(main, R.id.cUrl));
        Screens.click(main, R.id.cOK);
        assertTrue(Screens.rows(main).contains("Mine"));

        StreamTarget saved = Screens.launch().get().settings.targets.get("Mine");
        // The host is saved as "server:port".
        assertEquals("localhost:1940", saved.host);
        assertEquals("rtmp://localhost:1940/live", saved.url);
        assertEquals("live", saved.app);
        assertEquals("key1", saved.streamId);
    }

    @Test
    public void twitchAndYouTubeTargetsTakeTheChosenIngest() {
        Main main = MainTest.home();
        Screens.click(main, R.id.hAddStreamButton);
        Screens.click(main, R.id.aTwitchStream);
        assertFalse(main.findViewById(R.id.eOK).isEnabled());
        ((Spinner) main.findViewById(R.id.eServerList)).setSelection(3);
        type(main, R.id.eConnectionName, "T");
        Screens.click(main, R.id.eOK);
        Screens.click(main, R.id.hAddStreamButton);
        Screens.click(main, R.id.aYouTubeStream);
        ((Spinner) main.findViewById(R.id.eServerList)).setSelection(1);
        type(main, R.id.eConnectionName, "Y");
        type(main, R.id.eStreamKey, "yk");
        Screens.click(main, R.id.eOK);

        Main again = Screens.launch().get();
        assertEquals(StreamConstants.twitchHosts[3], again.settings.targets.get("T").host);
        // The Twitch target keeps a null key, so a key is asked for when it is started.
        assertNull(again.settings.targets.get("T").streamId);
        assertEquals(StreamConstants.ingestHosts[1], again.settings.targets.get("Y").host);
        assertEquals("yk", again.settings.targets.get("Y").streamId);
    }

    @Test
    public void editRenamesAndDeleteRemoves() {
        Main main = MainTest.home();
        // A row's fourth child opens that target's editor.
        Screens.row(main, "Stream to Twitch (SFO)").getChildAt(3).performClick();
        // The editor opens through the main looper.
        ShadowLooper.idleMainLooper();
        assertEquals("Stream to Twitch (SFO)", text(main, R.id.eConnectionName));
        type(main, R.id.eConnectionName, "Twitch");
        Screens.click(main, R.id.eOK);
        assertEquals(List.of("Go live on YouTube", "Twitch"), Screens.rows(main));

        Screens.row(main, "Go live on YouTube").getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        // Delete first asks for confirmation; the positive button confirms it.
        Screens.click(main, R.id.eDelete);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Twitch"), Screens.rows(main));
        // The deletion is also kept after a restart.
        assertEquals(List.of("Twitch"), new ArrayList<>(Screens.launch().get().settings.targets.keySet()));
    }

    @Test
    public void customEditorKeepsOkOffForAnInvalidStoredPort() {
        Main main = MainTest.home();
        // Stored port 0 ("h:0") is invalid. The settings are saved and Main is rebuilt so that the
        // editor loads the target from storage.
        main.settings.targets.put("C", new StreamTarget(TargetType.CUSTOM, IngestType.CUSTOM, "C", "h:0", "rtmp://h:0/a", "a", null));
        main.saveSettings();
        main = MainTest.home();
        Screens.row(main, "C").getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(main.findViewById(R.id.cOK).isEnabled());
    }

    @Test
    public void editorOfATargetSurvivesMainBeingRecreated() {
        ActivityController<Main> controller = Screens.launch();
        // Leaves the first screen with wNextButton so that the target rows can be reached.
        Screens.click(controller.get(), R.id.wNextButton);
        Screens.row(controller.get(), "Stream to Twitch (SFO)").getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        // recreate() rebuilds the activity; the open editor must come back with its fields.
        Main main = controller.recreate().get();
        assertEquals("Stream to Twitch (SFO)", text(main, R.id.eConnectionName));
        // Back closes the editor and shows hAppLayout.
        main.onBackPressed();
        assertTrue(main.findViewById(R.id.hAppLayout).isShown());
    }

    @Test
    public void rtmpServerSettingsSaveBehindPremium() {
        Main main = MainTest.home();
        // Premium must be on to open the RTMP form. The empty stored key keeps OK off until a
        // stream id is typed.
        main.settings.ipEnabled = true;
        main.settings.rtmpStreamKey = "";
        Screens.click(main, R.id.hAddStreamButton);
        Screens.click(main, R.id.aRTMPStream);
        assertFalse("empty stored key", main.findViewById(R.id.rOK).isEnabled());
        type(main, R.id.rPort, "1950");
        type(main, R.id.rApp, "app");
        type(main, R.id.rStreamID, "id");
        // The preview shows x.x.x.x in place of the device address.
        assertEquals("rtmp://x.x.x.x:1950/app/id", text(main, R.id.rUrlPreview));
        Screens.click(main, R.id.rOK);

        Main again = MainTest.home();
        assertTrue(again.settings.streamRecording);
        // The stored URL carries #MYIP# where the host goes; saving also turns streamRecording on.
        assertEquals("rtmp://#MYIP#:1950/app/id", again.settings.rtmpUrl);
        // Premium is set again on the fresh Main before hRTMPSettingsButton reopens the form,
        // whose fields come from the stored settings.
        again.settings.ipEnabled = true;
        Screens.click(again, R.id.hRTMPSettingsButton);
        assertEquals("1950", text(again, R.id.rPort));
        assertEquals("id", text(again, R.id.rStreamID));
    }

    static void type(Main main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /**
     * Casts to TextView, so it also reads EditText and Button labels.
     */
    static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
