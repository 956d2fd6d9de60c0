/*
 * Drives headset casting end to end from Home under Robolectric: the casting service is started
 * through Main, the licence check is passed by handing it locally made credentials, and a Headset
 * client then discovers, connects to and mirrors into the service's receiver. setUp points the
 * credentials preference at a silent loopback socket, limits discovery to loopback and gives Main
 * a free receiver port before any start. tearDown stops a running service and waits for its
 * streamer to clear, so each test begins idle. The tests cover advertising and the listening
 * socket, the headset picture replacing the idle loop in an nginx recording, and the busy-port
 * status.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import static com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Ingest.freePort;
import static com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Ingest.pass;
import static com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Ingest.waitFor;
import static com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.TargetsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cast.credentials.DeviceCredentials;
import config.IngestType;
import config.StreamTarget;
import config.TargetType;
import headset.Headset;
import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import preferences.PreferenceStorage;
import primitives.StringEncoder;
import session.CertificateTest;
import status.ConnectionStatus;
import status.ServiceStatus;

/**
 * The headset cast through the service as Main starts it, behind the licence check: discovery,
 * the TLS receiver on the service port, the headset's picture in place of the idle loop.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadsetFromMainTest {
    /** Other tests' receivers may answer on this machine too: this one has its own uuid. */
    private static final String UUID = "headset-from-main";
    /**
     * Created by the first setUp and reused by the later tests of the run; the receiver must
     * present this certificate to the headset.
     */
    private static KeyPair keys;
    private static X509Certificate certificate;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The credentials server answers nothing, so the test's credentials stand. */
    private ServerSocket silent;
    /**
     * Set only by the recording test; tearDown closes it when present.
     */
    private Ingest ingest;
    private Main main;
    private int port;

    @Before
    public void setUp() throws Exception {
        // RSA keys and the self-signed certificate are made only once, on the first setUp.
        if (keys == null) {
            keys = CertificateTest.rsaKeys();
            certificate = CertificateTest.selfSigned(keys, "QuestCast");
        }
        // Bound to loopback with a backlog of 1 and never accepted, so a request to it gets no
        // reply.
        silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The "kx" entry of "cfg_svc" is set to the silent socket's URL and flushed at once, so
        // the service's credentials request goes there and goes unanswered.
        new PreferenceStorage(RuntimeEnvironment.getApplication(), "cfg_svc").putAndMaybeFlush("kx", StringEncoder.INSTANCE, "http://127.0.0.1:" + silent.getLocalPort(), true);
        Screens.loopbackDiscovery();
        // The port is free when probed and goes into Main's settings before the service starts, so
        // the receiver binds it.
        port = freePort();
        main = MainTest.home();
        main.settings.serverPort = port;
    }

    @After
    public void tearDown() throws Exception {
        if (ingest != null) ingest.close();
        CastingService service = Screens.service.get();
        // Only a started service has a streamer; it is stopped with the same intent path Main
        // uses, then awaited until the streamer clears.
        if (service.streamer != null) {
            CastingService.stop(RuntimeEnvironment.getApplication());
            Screens.runRequestedService();
            waitFor(() -> service.streamer == null);
        }
        // Closed after the service stops, so no credentials request is left pointing at it.
        silent.close();
    }

    @Test
    public void advertisedAndReceivingUntilStopped() throws Exception {
        startBehindTheCheck();
        // Waits for Home's "Running..." before searching, so the receiver is up when discovery
        // runs.
        waitFor(() -> "Running...".equals(text(main, R.id.hStatusLabel)));
        // Discovery is filtered by this test's uuid, with 5000 as the limit; the answer must carry
        // Main's server name and the chosen port.
        Headset.Receiver receiver = Headset.discover(UUID, 5000);
        assertNotNull(receiver);
        assertEquals(main.settings.serverName, receiver.name);
        assertEquals(port, receiver.port);
        assertEquals(UUID, receiver.uuid);
        // A bare TCP connect shows the receiver listens on the port.
        new Socket(InetAddress.getLoopbackAddress(), port).close();

        stopFromHome();
        // After stopping, discovery with a shorter limit finds nothing and a connect is refused.
        assertNull(Headset.discover(UUID, 1500));
        try {
            new Socket(InetAddress.getLoopbackAddress(), port).close();
            fail("the receiver still accepts");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void headsetPictureReplacesTheIdleLoopUntilItStops() throws Exception {
        ingest = new Ingest(tmp.getRoot());
        String local = "127.0.0.1:" + ingest.port;
        // The custom target publishes to the ingest's "live" application with stream key "hk",
        // which Ingest records as rec/hk.flv.
        main.settings.targets.put("Mine", new StreamTarget(TargetType.CUSTOM, IngestType.CUSTOM, "Mine", local, "rtmp://" + local + "/live", "live", "hk"));
        // Goes to Add stream and straight back to Home, where the "Mine" row is then looked up.
        Screens.click(main, R.id.hAddStreamButton);
        Screens.click(main, R.id.asBackButton);
        startBehindTheCheck();
        waitFor(() -> "Running...".equals(text(main, R.id.hStatusLabel)));
        Screens.press(main, "Mine");
        // Once the row shows streaming, pass(1500) lets idle-loop frames reach the recording
        // before the headset joins.
        waitFor(() -> Screens.rowStatus(main, "Mine").equals(ConnectionStatus.STREAMING.label));
        pass(1500);

        byte[] clip;
        try (InputStream in = getClass().getResourceAsStream("/headset/clip.h264")) {
            clip = in.readAllBytes();
        }
        Headset headset = new Headset();
        // connect returns the certificate the receiver presented, which must be the one given in
        // startBehindTheCheck.
        assertEquals(certificate, headset.connect(InetAddress.getLoopbackAddress(), port));
        assertTrue(headset.startMirroring());
        // Five sends 600 ms apart keep the headset's picture on the stream for about 3000 ms of
        // passed time.
        for (int i = 0; i < 5; i++) {
            headset.sendClip(clip, 100, false);
            pass(600);
        }
        headset.stop();
        // 2500 ms after the headset stops lets the idle loop come back before the target is
        // stopped.
        pass(2500);
        Screens.press(main, "Mine");
        waitFor(() -> Screens.rowStatus(main, "Mine").equals(ConnectionStatus.STOPPED.label));

        // With these options ffprobe prints one "width,height" line per video frame of the
        // recording.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "frame=width,height", "-of", "csv=p=0",
                new File(tmp.getRoot(), "rec/hk.flv").getPath()).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // (?s) lets .* cross lines, so the output must hold 1280,720 frames, then a 160,120 frame,
        // then 1280,720 frames again.
        String frames = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The idle loop, then the headset's clip, then the idle loop again.
        assertTrue(frames, frames.matches("(?s)1280,720\n.*160,120\n.*1280,720\n.*"));
    }

    @Test
    public void takenReceiverPortShowsPortBusy() throws Exception {
        CastingService service = Screens.service.get();
        // Holding the port on loopback before the start makes the receiver's bind fail.
        try (ServerSocket taken = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            startBehindTheCheck();
            waitFor(() -> ServiceStatus.PORT_BUSY.label.equals(text(main, R.id.hStatusLabel)));
            // The busy port ends the service, so that Start works again.
            waitFor(() -> service.streamer == null && "Start".equals(text(main, R.id.hStartStopButton)));
        }
        // The try block has closed the socket, so a second start binds the port and accepts.
        startBehindTheCheck();
        waitFor(() -> "Running...".equals(text(main, R.id.hStatusLabel)));
        new Socket(InetAddress.getLoopbackAddress(), port).close();
    }

    /** Starts the service from Home and hands it the test's credentials, as the licence check would. */
    private void startBehindTheCheck() throws Exception {
        // The wait inside clickEnabled covers a Start button still disabled from the previous
        // state.
        Screens.clickEnabled(main.findViewById(R.id.hStartStopButton));
        CastingService service = Screens.runRequestedService();
        // Credentials are handed over only once the streamer is set, since handCredentials reaches
        // into the running worker.
        waitFor(() -> service.streamer != null);
        Screens.handCredentials(service, new DeviceCredentials(UUID, keys.getPrivate(), new X509Certificate[] { certificate }));
    }

    /**
     * Same button as Start; succeeds only once Home shows "Stopped".
     */
    private void stopFromHome() throws Exception {
        Screens.clickEnabled(main.findViewById(R.id.hStartStopButton));
        Screens.runRequestedService();
        waitFor(() -> "Stopped".equals(text(main, R.id.hStatusLabel)));
    }
}
