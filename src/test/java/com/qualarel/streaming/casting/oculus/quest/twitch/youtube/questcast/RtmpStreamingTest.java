/*
 * Exercises the RTMP publishing path of CastingService without Main: setUp wires the service
 * state, the start task and the session task by hand around a started NIO ConnectionManager, and
 * tearDown closes the ingest and the manager. One test opens a connection to an nginx application
 * that does not exist and waits for the target's status to turn to the error state; the other
 * checks that the command value codec round-trips a map with a repeated key.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import static com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Ingest.waitFor;
import static org.junit.Assert.assertArrayEquals;

import amf.ValueCodec;
import amf.ValueMap;
import android.app.Application;
import app.rate.ElapsedClock;
import app.ratelimit.RateLimiter;
import app.timing.RateTimer;
import casting.ServiceState;
import casting.StreamState;
import holder.Cell;
import java.io.IOException;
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
import settings.StreamingTarget;
import status.ConnectionStatus;

/**
 * The service's RTMP publish, joined as CastingService joins it, to a local nginx ingest
 * (libnginx-mod-rtmp) that drops the connection. Loopback only.
 */
@RunWith(RobolectricTestRunner.class)
public class RtmpStreamingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ConnectionManager connections;
    private CastingService service;
    private Ingest ingest;

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The manager is started before any connection opens and closed in tearDown.
        connections = new ConnectionManager("NIO", ElapsedClock.INSTANCE, 0, 0, null, new RateTimer());
        connections.start();
        service = new CastingService();
        // State and pipeline are set before the streamer, whose constructor takes the pipeline.
        service.state = new ServiceState("QuestCast", 8009);
        service.pipeline = new StreamStartTask(service, app, connections, new AudioFormatProvider(app), true, new Cell<>(0), new Cell<>(0));
        // The streamer's source is the raw idle-loop resource, with AAC-LC, 48000 and stereo as
        // its audio settings.
        service.streamer = new StreamSessionTask(service, "QuestCast", connections, service.pipeline, AacProfile.AAC_LC, 48000, ChannelLayout.STEREO, app.getResources().openRawResource(R.raw.idleloop), new RateLimiter(), new Cell<>(0), new Cell<>(0));
    }

    @After
    public void tearDown() {
        if (ingest != null) ingest.close();
        connections.close();
    }

    @Test
    public void ingestClosingTheConnectionShowsAnError() throws Exception {
        ingest = new Ingest(tmp.getRoot());
        int port = ingest.port;
        // nginx drops a connect to an application it does not have.
        new ConnectionOpener(service).onRequest(null, null, new StreamingTarget("YouTube", "127.0.0.1:" + port, "rtmp://127.0.0.1/none", "none", "key"));
        // Polled through waitFor, which moves the looper that drives the reactor's clock.
        waitFor(() -> ((StreamState) service.state.outgoingStreams.get("YouTube")).status == ConnectionStatus.EXCEPTION);
    }

    @Test
    public void commandValueMapWithARepeatedKeyDecodesAsEncoded() {
        ValueMap map = new ValueMap();
        map.add("level", "status");
        // The same key is added twice; decoding must give back an equal array, repeated key
        // included.
        map.add("level", "error");
        byte[] data = ValueCodec.encode(new Object[] {"onStatus", map});
        assertArrayEquals(new Object[] {"onStatus", map}, ValueCodec.decode(data, 0, data.length));
    }
}
