/*
 * Drives Home's Start/Stop button through CastingService under Robolectric and follows the status
 * label, notifications, stored service preferences and wake lock. Before Home starts, the
 * credentials server address is written under "kx". It points at a local ServerSocket that never
 * accepts, so the exchange stays pending until the test closes that socket or hands in credentials
 * itself.
 */
package com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast;

import static com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.Ingest.waitFor;
import static com.qualarel.streaming.casting.oculus.quest.twitch.youtube.questcast.TargetsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import cast.credentials.DeviceCredentials;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.cert.X509Certificate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import preferences.PreferenceStorage;
import primitives.BooleanFactory;
import primitives.IntFactory;
import primitives.StringEncoder;
import status.ServiceStatus;

/**
 * Casting from Home's Start/Stop button through the real service; Home refreshes its labels every 100 ms.
 */
@RunWith(RobolectricTestRunner.class)
public class CastingFromMainTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String notificationText(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void startFailsAtTheCredentialsCheckAndSettingsReachTheService() throws Exception {
        // The credentials server holds the exchange until Home has shown "Initializing...".
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new PreferenceStorage(app, "cfg_svc").putAndMaybeFlush("kx", StringEncoder.INSTANCE, "http://127.0.0.1:" + server.getLocalPort(), true);
        Main main = MainTest.home();
        main.settings.serverName = "Den";
        main.settings.serverPort = 8010;
        // The click only requests the service, and runRequestedService starts it. Its first
        // foreground notification and the port stored under "sP" show that Home's settings were
        // passed on.
        Screens.click(main, R.id.hStartStopButton);
        CastingService service = Screens.runRequestedService();
        assertEquals("Initializing service...", notificationText(shadowOf(service).getLastForegroundNotification()));
        assertEquals(Integer.valueOf(8010), new PreferenceStorage(app, "cfg_svc").get("sP", new IntFactory()));

        waitFor(() -> "Initializing...".equals(text(main, R.id.hStatusLabel)));
        assertEquals("Den", service.state.name);
        // The auto-start choice made in Home must reach the running service as allowRemote.
        main.setAutoStart(true);
        waitFor(() -> service.allowRemote);
        // Closing the socket fails the pending exchange and ends in the credentials-failure label.
        // allowRemote stays set, "iP" holds true, the service stops itself, the button reads Start
        // again and the wake lock is released.
        server.close();
        waitFor(() -> ServiceStatus.CREDENTIALS_FAILURE.label.equals(text(main, R.id.hStatusLabel)));
        assertTrue(service.allowRemote);
        assertEquals(true, new PreferenceStorage(app, "cfg_svc").get("iP", new BooleanFactory()));
        assertTrue(shadowOf(service).isStoppedBySelf());
        waitFor(() -> "Start".equals(text(main, R.id.hStartStopButton)));
        waitFor(() -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void behindTheCheckHomeShowsRunningUntilStopped() throws Exception {
        // The credentials server answers nothing, so the test's credentials stand.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new PreferenceStorage(app, "cfg_svc").putAndMaybeFlush("kx", StringEncoder.INSTANCE, "http://127.0.0.1:" + silent.getLocalPort(), true);
            Screens.loopbackDiscovery();
            Main main = MainTest.home();
            // A free port so the streamer can bind.
            main.settings.serverPort = Ingest.freePort();
            Screens.click(main, R.id.hStartStopButton);
            CastingService service = Screens.runRequestedService();
            waitFor(() -> service.streamer != null);
            // Handing credentials in directly lets the service run without the credentials server.
            Screens.handCredentials(service, new DeviceCredentials("0f5e-11aa", null, new X509Certificate[0]));

            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            waitFor(() -> "Running...".equals(text(main, R.id.hStatusLabel)));
            // The CPU label shows one decimal and a percent sign, for example 3.5%; the traffic
            // label starts with a digit and ends in bps.
            assertTrue(text(main, R.id.hCPULabel).matches("\\d+\\.\\d%"));
            assertTrue(text(main, R.id.hTrafficLabel).matches("\\d.*bps"));
            // Notification 1 must reach the text Ready with icon level 2.
            waitFor(() -> {
                Notification n = shadowOf(notifications).getNotification(1);
                return n != null && "Ready".equals(notificationText(n)) && n.iconLevel == 2;
            });

            // A second click stops the service: the label goes through Stopping... to Stopped, and
            // the button reads Start again.
            Screens.click(main, R.id.hStartStopButton);
            Screens.runRequestedService();
            waitFor(() -> "Stopping...".equals(text(main, R.id.hStatusLabel)));
            waitFor(() -> "Stopped".equals(text(main, R.id.hStatusLabel)));
            waitFor(() -> "Start".equals(text(main, R.id.hStartStopButton)));
        }
    }
}
