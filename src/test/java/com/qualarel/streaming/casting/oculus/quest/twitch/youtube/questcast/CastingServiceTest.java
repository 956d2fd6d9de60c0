/*
 * Starts CastingService as CastingService.start does, with a local HTTP server set as the
 * credentials server under "kx". It checks that a 410 answer ends in the APP_EXPIRED status with
 * the wake lock released.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import static com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Ingest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import preferences.PreferenceStorage;
import primitives.StringEncoder;
import settings.ServiceSettings;
import status.ServiceStatus;

/**
 * The service as CastingService.start drives it, with the credentials server set in "kx".
 */
@RunWith(RobolectricTestRunner.class)
public class CastingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * CastingService.start only queues an intent. The intent is taken from the application shadow
     * and used to build, create and start the service, so the test holds the instance.
     */
    private CastingService start(ServiceSettings settings) {
        CastingService.start(app, settings);
        Intent intent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(CastingService.class, intent).create().startCommand(0, 1).get();
    }

    private static ServiceStatus status(CastingService service) {
        // Gives null while no state is set, so waitFor can poll before the service publishes one.
        return service.state == null ? null : service.state.status;
    }

    @Test
    public void goneAnswerFromTheSetServerExpiresTheApp() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Every path gets 410 with no body (-1 as the length), and the exchange is closed.
            exchange.sendResponseHeaders(410, -1);
            exchange.close();
        });
        server.start();
        try {
            new PreferenceStorage(app, "cfg_svc").putAndMaybeFlush("kx", StringEncoder.INSTANCE, "http://127.0.0.1:" + server.getAddress().getPort(), true);
            CastingService service = start(new ServiceSettings("QuestCast", 8009, false));
            waitFor(() -> status(service) == ServiceStatus.APP_EXPIRED);
            waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
            // The status is still APP_EXPIRED after the wake lock is released.
            assertEquals(ServiceStatus.APP_EXPIRED, status(service));
        } finally {
            server.stop(0);
        }
    }
}
