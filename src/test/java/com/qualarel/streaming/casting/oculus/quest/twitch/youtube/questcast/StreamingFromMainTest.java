/*
 * Drives Home's buttons end to end: it starts the casting service, then streams target rows to a
 * local ingest and runs the built-in RTMP server while real ffmpeg players connect over loopback,
 * checking row and status labels as it goes. setUp stores the silent socket's URL under "kx" in
 * "cfg_svc" before any Main exists. Each test adds its rows first, then calls startBehindTheCheck
 * and presses rows only once Home reads "Running...". tearDown kills the player, closes the Ingest
 * and, only if the service is still RUNNING, stops it and waits for STOPPED.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import static com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Ingest.freePort;
import static com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Ingest.pass;
import static com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Ingest.waitFor;
import static com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.TargetsTest.text;
import static com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.TargetsTest.type;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import cast.credentials.DeviceCredentials;
import casting.RtmpClientState;
import config.AppSettings;
import config.IngestType;
import config.StreamTarget;
import config.TargetType;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import preferences.PreferenceStorage;
import primitives.StringEncoder;
import status.ConnectionStatus;
import status.RtmpStatus;
import status.ServiceStatus;

/**
 * Outgoing streams and the local RTMP server, driven from Home's buttons through the running
 * service, behind the licence check. The ingest is a local nginx; the players are ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingFromMainTest {
    /**
     * Both labels are keys of the default targets, so the test's put calls replace those entries
     * rather than add new rows.
     */
    private static final String TWITCH = "Stream to Twitch (SFO)";
    private static final String YOUTUBE = "Go live on YouTube";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The credentials server answers nothing, so the test's credentials stand. */
    private ServerSocket silent;
    private Ingest ingest;
    private Process player;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free loopback port, with a backlog of 1; this test never calls accept,
        // so connections to it get no answer.
        silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new PreferenceStorage(RuntimeEnvironment.getApplication(), "cfg_svc").putAndMaybeFlush("kx", StringEncoder.INSTANCE, "http://127.0.0.1:" + silent.getLocalPort(), true);
        Screens.loopbackDiscovery();
    }

    @After
    public void tearDown() throws Exception {
        if (player != null) player.destroyForcibly();
        if (ingest != null) ingest.close();
        // Screens.service holds the last service; get() is null once it is gone, and then there is
        // nothing to stop.
        CastingService service = Screens.service == null ? null : Screens.service.get();
        if (service != null && service.state != null && service.state.status == ServiceStatus.RUNNING) {
            // The stop request is delivered by runRequestedService, just as the start request is
            // in startBehindTheCheck.
            CastingService.stop(RuntimeEnvironment.getApplication());
            Screens.runRequestedService();
            waitFor(() -> service.state.status == ServiceStatus.STOPPED);
        }
        // Closed last, after the service has stopped.
        silent.close();
    }

    @Test
    public void targetRowsStreamToTheIngestAskForAKeyAndStop() throws Exception {
        ingest = new Ingest(tmp.getRoot());
        String local = "127.0.0.1:" + ingest.port;
        Main main = MainTest.home();
        // Points at the ingest under app "app" with a null key, so pressing this row opens the key
        // dialog.
        main.settings.targets.put(TWITCH, new StreamTarget(TargetType.TWITCH, IngestType.TWITCH, TWITCH, local, "rtmp://" + local + "/app", "app", null));
        // freePort gives a port that nothing listens on, so the YouTube row, keyed "yk", fails and
        // ends in EXCEPTION.
        String nobody = "127.0.0.1:" + freePort();
        main.settings.targets.put(YOUTUBE, new StreamTarget(TargetType.YOUTUBE, IngestType.YOUTUBE, YOUTUBE, nobody, "rtmp://" + nobody + "/live2", "live2", "yk"));
        // Adds a custom row "Mine" that streams to the ingest under app "live" with key "mykey".
        Screens.click(main, R.id.hAddStreamButton);
        Screens.click(main, R.id.aCustomStream);
        type(main, R.id.cConnectionName, "Mine");
        type(main, R.id.cServer, "127.0.0.1");
        type(main, R.id.cPort, String.valueOf(ingest.port));
        type(main, R.id.cApp, "live");
        type(main, R.id.cStreamKey, "mykey");
        Screens.click(main, R.id.cOK);
        startBehindTheCheck(main);

        Screens.press(main, "Mine");
        // The Twitch target has no key: the dialog asks for one, to be remembered.
        Screens.press(main, TWITCH);
        // The latest dialog is the key prompt raised by the Twitch press.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sStreamID)).setText("tkey");
        ((CheckBox) dialog.findViewById(R.id.sRememberKey)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work that the positive button posted, before the next row is
        // pressed.
        ShadowLooper.idleMainLooper();
        Screens.press(main, YOUTUBE);
        waitFor(() -> Screens.rowStatus(main, YOUTUBE).equals(ConnectionStatus.EXCEPTION.label));
        waitFor(() -> Screens.rowStatus(main, "Mine").equals(ConnectionStatus.STREAMING.label) && Screens.rowStatus(main, TWITCH).equals(ConnectionStatus.STREAMING.label));
        // The traffic label leaves "0bps" only once bytes are flowing.
        waitFor(() -> !text(main, R.id.hTrafficLabel).equals("0bps"));
        // The remembered key is kept in memory and also written to Main.SETTINGS_FILE.
        assertEquals("tkey", main.settings.targets.get(TWITCH).streamId);
        assertEquals("tkey", AppSettings.readSettings(new PreferenceStorage(main, Main.SETTINGS_FILE)).targets.get(TWITCH).streamId);
        pass(1500);

        // A second press on a streaming row stops it.
        Screens.press(main, "Mine");
        Screens.press(main, TWITCH);
        waitFor(() -> Screens.rowStatus(main, "Mine").equals(ConnectionStatus.STOPPED.label) && Screens.rowStatus(main, TWITCH).equals(ConnectionStatus.STOPPED.label));
        // The ingest files each recording by stream key: "mykey" for the custom row and "tkey" for
        // the Twitch row, each needing h264 video and aac audio.
        Ingest.assertFrames(ingest.recorded("mykey"), "h264", "aac");
        Ingest.assertFrames(ingest.recorded("tkey"), "h264", "aac");
    }

    @Test
    public void rtmpServerFromHomeServesPlayersUntilStopped() throws Exception {
        Main main = MainTest.home();
        main.setAutoStart(true);
        // The RTMP server's port; the URL label below must carry it.
        int port = freePort();
        Screens.click(main, R.id.hAddStreamButton);
        Screens.click(main, R.id.aRTMPStream);
        type(main, R.id.rPort, String.valueOf(port));
        type(main, R.id.rApp, "app");
        type(main, R.id.rStreamID, "cast");
        Screens.click(main, R.id.rOK);
        startBehindTheCheck(main);

        Screens.clickEnabled(main.findViewById(R.id.hRTMPStartStopButton));
        waitFor(() -> text(main, R.id.hRTMPStatusLabel).equals("  Status: " + RtmpStatus.LISTENING.label));
        assertEquals(View.VISIBLE, main.findViewById(R.id.hRTMPUrlLabel).getVisibility());
        // The label is built from castingSession.rtmpHost, the port, the app and the stream id
        // typed above.
        assertEquals("  rtmp://" + main.castingSession.rtmpHost + ":" + port + "/app/cast", text(main, R.id.hRTMPUrlLabel));

        // One player leaves after two seconds of the stream, the other stays.
        File played = new File(tmp.getRoot(), "played.flv");
        String url = "rtmp://127.0.0.1:" + port + "/app/cast";
        // Copies only the video track (-map 0:v) for two seconds (-t 2) into played.flv, then
        // exits.
        Process leaving = new ProcessBuilder("ffmpeg", "-v", "error", "-i", url, "-map", "0:v", "-c", "copy", "-t", "2", "-f", "flv", played.getPath()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Copies everything into the null muxer and discards it, so this player stays until the
        // server stops.
        player = new ProcessBuilder("ffmpeg", "-v", "error", "-i", url, "-c", "copy", "-f", "null", "-").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        waitFor(() -> main.castingSession.rtmpClients.size() == 2 && main.castingSession.rtmpClients.values().stream().allMatch(c -> ((RtmpClientState) c).status == ConnectionStatus.STREAMING));
        waitFor(() -> !leaving.isAlive());
        // Only h264 is expected, because the leaving player mapped no audio.
        Ingest.assertFrames(Ingest.probe(played), "h264");
        // The departed client stays in rtmpClients with a terminal status until main-looper time
        // passes.
        waitFor(() -> main.castingSession.rtmpClients.values().stream().anyMatch(c -> ((RtmpClientState) c).status.terminal));
        // Runs 5 s of main-looper tasks, after which only the staying client should remain.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        waitFor(() -> main.castingSession.rtmpClients.size() == 1);

        // The same button stops the server, which ends the remaining player.
        Screens.clickEnabled(main.findViewById(R.id.hRTMPStartStopButton));
        waitFor(() -> !player.isAlive());
        waitFor(() -> text(main, R.id.hRTMPStatusLabel).equals("  Status: " + RtmpStatus.STOPPED.label));

        // Holding this port open makes the server's start fail with PORT_BUSY; try-with-resources
        // frees the port afterwards.
        try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            main.settings.rtmpPort = taken.getLocalPort();
            Screens.clickEnabled(main.findViewById(R.id.hRTMPStartStopButton));
            waitFor(() -> text(main, R.id.hRTMPStatusLabel).equals("  Status: " + RtmpStatus.PORT_BUSY.label));
        }
    }

    /** Starts the service from Home and hands it credentials, as the licence check would. */
    private static void startBehindTheCheck(Main main) throws Exception {
        // A fresh free port for the service, so runs do not collide on a fixed one.
        main.settings.serverPort = freePort();
        Screens.click(main, R.id.hStartStopButton);
        CastingService service = Screens.runRequestedService();
        // The credentials are handed over only after the service has built its streamer.
        waitFor(() -> service.streamer != null);
        // The second field is null and the certificate chain is empty.
        Screens.handCredentials(service, new DeviceCredentials("0f5e-11aa", null, new X509Certificate[0]));
        waitFor(() -> "Running...".equals(text(main, R.id.hStatusLabel)));
    }
}
