package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import cast.credentials.DeviceCredentials;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.cert.X509Certificate;
import java.util.concurrent.Callable;
import messaging.MessagingClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import preferences.PreferenceStorage;
import primitives.BooleanFactory;
import primitives.StringEncoder;
import primitives.StringFactory;
import settings.ServiceSettings;
import settings.StreamKeys;
import status.ServiceStatus;

/**
 * The service as CastingService.start and stop drive it. The credentials server is this machine's refusing port.
 */
@RunWith(RobolectricTestRunner.class)
public class CastingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private CastingService start(ServiceSettings settings) {
        CastingService.start(app, settings);
        Intent intent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(CastingService.class, intent).create().startCommand(0, 1).get();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!Boolean.TRUE.equals(condition.call())) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static ServiceStatus status(CastingService service) {
        return service.state == null ? null : service.state.status;
    }

    private String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void refusedCredentialsStopTheServiceAndSettingsReachIt() throws Exception {
        CastingService service = start(new ServiceSettings("Den", 8009, true));
        assertEquals("Initializing service...", text(shadowOf(service).getLastForegroundNotification()));
        assertEquals("Den", new PreferenceStorage(app, "cfg_svc").get("sN", new StringFactory()));

        // The paid flag from a bound client reaches ConfigChangeHandler and is saved (after the
        // worker has applied the start settings, which it does on its own thread).
        waitFor(() -> service.streamer != null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CastingService.class), service.onBind(null));
        MessagingClient client = new MessagingClient() {
            @Override
            protected void onConnected() {
                sendTopic(StreamKeys.paidStatusKey, false);
            }

            @Override
            protected void onDisconnected() {
            }
        };
        client.bind(app, CastingService.class, true);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return status(service) == ServiceStatus.CREDENTIALS_FAILURE;
        });
        assertFalse(service.allowRemote);
        assertEquals(false, new PreferenceStorage(app, "cfg_svc").get("iP", new BooleanFactory()));

        // The worker ends: the wake lock goes, the failure stays, the notification is gone.
        waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(ServiceStatus.CREDENTIALS_FAILURE, status(service));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void goneAnswerFromTheSetServerExpiresTheApp() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(410, -1);
            exchange.close();
        });
        server.start();
        try {
            new PreferenceStorage(app, "cfg_svc").putAndMaybeFlush("kx", StringEncoder.INSTANCE, "http://127.0.0.1:" + server.getAddress().getPort(), true);
            CastingService service = start(new ServiceSettings("QuestCast", 8009, false));
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idle();
                return status(service) == ServiceStatus.APP_EXPIRED;
            });
            waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
            assertEquals(ServiceStatus.APP_EXPIRED, status(service));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void runsBehindTheCheckAndStops() throws Exception {
        Screens.loopbackDiscovery();
        CastingService service = start(new ServiceSettings("QuestCast", Ingest.freePort(), false));
        waitFor(() -> service.streamer != null && status(service) == ServiceStatus.INITIALIZING);
        Screens.handCredentials(service, new DeviceCredentials("0f5e-11aa", null, new X509Certificate[0]));
        assertEquals(ServiceStatus.RUNNING, status(service));
        waitFor(() -> {
            Notification n = shadowOf(notifications).getNotification(1);
            return n != null && "Ready".equals(text(n)) && n.iconLevel == 2;
        });

        CastingService.stop(app);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        waitFor(() -> status(service) == ServiceStatus.STOPPING);
        waitFor(() -> status(service) == ServiceStatus.STOPPED);
        waitFor(() -> shadowOf(notifications).size() == 0);
    }
}
