package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Ingest.freePort;
import static com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Ingest.pass;
import static com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Ingest.waitFor;

import android.app.Application;
import app.rate.ElapsedClock;
import app.ratelimit.RateLimiter;
import app.timing.RateTimer;
import casting.RtmpClientState;
import casting.ServiceState;
import casting.StreamState;
import holder.Cell;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import net.ConnectionManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rtmp.AacProfile;
import rtmp.ChannelLayout;
import settings.RtmpServerSettings;
import settings.StreamingTarget;
import status.ConnectionStatus;
import status.RtmpStatus;

/**
 * The service's RTMP jobs, joined as CastingService joins them: a publish to a local nginx ingest
 * (libnginx-mod-rtmp) and the app's own RTMP server played by ffmpeg. Loopback only.
 */
@RunWith(RobolectricTestRunner.class)
public class RtmpStreamingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ConnectionManager connections;
    private CastingService service;
    private Ingest ingest;
    private Process player;
    private RateLimiter traffic;

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        connections = new ConnectionManager("NIO", ElapsedClock.INSTANCE, 0, 0, null, new RateTimer());
        connections.start();
        service = new CastingService();
        service.state = new ServiceState("QuestCast", 8009);
        service.pipeline = new StreamStartTask(service, app, connections, new AudioFormatProvider(app), true, new Cell<>(0), new Cell<>(0));
        service.streamer = new StreamSessionTask(service, "QuestCast", connections, service.pipeline, AacProfile.AAC_LC, 48000, ChannelLayout.STEREO, app.getResources().openRawResource(R.raw.idleloop), traffic = new RateLimiter(), new Cell<>(0), new Cell<>(0));
    }

    @After
    public void tearDown() {
        if (player != null) player.destroyForcibly();
        if (ingest != null) ingest.close();
        connections.close();
    }

    @Test
    public void publishesTheIdleLoopToTheIngestAndStops() throws Exception {
        ingest = new Ingest(tmp.getRoot());
        int port = ingest.port;
        String target = "rtmp://127.0.0.1:" + port + "/live";
        new ConnectionOpener(service).onRequest(null, null, new StreamingTarget("Custom", "127.0.0.1:" + port, target, "live", "key"));
        waitFor(() -> stream("Custom").status == ConnectionStatus.STREAMING);
        pass(2500);
        assertTrue(traffic.getRate() > 0);
        new ConnectionCloseHandler(service).onRequest(null, null, "Custom");
        waitFor(() -> stream("Custom").status == ConnectionStatus.STOPPED);

        // nginx records the publish under the stream key.
        Ingest.assertFrames(ingest.recorded("key"), "h264", "aac");
    }

    @Test
    public void refusedConnectionShowsItsError() throws Exception {
        int port = freePort();
        new ConnectionOpener(service).onRequest(null, null, new StreamingTarget("Twitch", "127.0.0.1:" + port, "rtmp://127.0.0.1/app", "app", "key"));
        waitFor(() -> stream("Twitch").status == ConnectionStatus.EXCEPTION);
        assertTrue(stream("Twitch").exception, stream("Twitch").exception.contains("Connection refused"));
    }

    @Test
    public void ingestClosingTheConnectionShowsAnError() throws Exception {
        ingest = new Ingest(tmp.getRoot());
        int port = ingest.port;
        // nginx drops a connect to an application it does not have.
        new ConnectionOpener(service).onRequest(null, null, new StreamingTarget("YouTube", "127.0.0.1:" + port, "rtmp://127.0.0.1/none", "none", "key"));
        waitFor(() -> stream("YouTube").status == ConnectionStatus.EXCEPTION);
    }

    @Test
    public void serverPlaysTheIdleLoopAndStopClosesPlayers() throws Exception {
        int port = freePort();
        new StartCastingCallback(service).onRequest(null, null, new RtmpServerSettings(port, "rtmp://#MYIP#:" + port + "/app/cast", "app", "cast"));
        waitFor(() -> service.state.rtmpStatus == RtmpStatus.LISTENING);
        assertEquals("rtmp://" + service.state.rtmpHost + ":" + port + "/app/cast", service.state.rtmpUrl);

        File out = new File(tmp.getRoot(), "played.flv");
        player = new ProcessBuilder("ffmpeg", "-v", "error", "-i", "rtmp://127.0.0.1:" + port + "/app/cast", "-map", "0:v", "-c", "copy", "-f", "flv", out.getPath()).redirectErrorStream(true).start();
        waitFor(() -> service.state.rtmpClients.size() == 1 && first().status == ConnectionStatus.STREAMING);
        pass(2000);

        new StopCastingCallback(service).onReply(null, null);
        assertEquals(RtmpStatus.STOPPED, service.state.rtmpStatus);
        assertTrue(player.waitFor(10, TimeUnit.SECONDS));
        waitFor(() -> first().status.terminal);

        Ingest.assertFrames(Ingest.probe(out), "h264");
    }

    @Test
    public void takenPortShowsPortBusy() throws Exception {
        try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new StartCastingCallback(service).onRequest(null, null, new RtmpServerSettings(taken.getLocalPort(), "rtmp://#MYIP#/app/cast", "app", "cast"));
            waitFor(() -> service.state.rtmpStatus == RtmpStatus.PORT_BUSY);
        }
    }

    private StreamState stream(String name) {
        return (StreamState) service.state.outgoingStreams.get(name);
    }

    private RtmpClientState first() {
        return (RtmpClientState) service.state.rtmpClients.values().iterator().next();
    }
}
