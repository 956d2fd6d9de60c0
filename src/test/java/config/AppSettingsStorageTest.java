/*
 * Round-trips AppSettings through "cfg_app": reads them, changes them, writes them through a new
 * PreferenceStorage and reads them back through another, checking that nulls, a non-ASCII key, 61
 * targets and the first key's position survive.
 */
package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import preferences.PreferenceStorage;

/** AppSettings kept in "cfg_app" across restarts (a new PreferenceStorage on the same name). */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsStorageTest {

    private static AppSettings restart() {
        // A new PreferenceStorage on each call is what stands for the app restarting.
        return AppSettings.readSettings(new PreferenceStorage(RuntimeEnvironment.getApplication(), "cfg_app"));
    }

    @Test
    public void nullsNonAsciiTextAndAFileOfSeveralChunksSurviveARestart() {
        AppSettings s = restart();
        s.rtmpStreamKey = null;
        s.targets.remove("Go live on YouTube");
        StreamTarget twitch = s.targets.get("Stream to Twitch (SFO)");
        // withStreamId gives a copy carrying a key with é in it, put under the same label.
        s.targets.put(twitch.label, twitch.withStreamId("live_\u00e9key"));
        // Enough targets that the file spans several read chunks.
        for (int i = 0; i < 60; i++)
            s.targets.put("Custom " + i, new StreamTarget(TargetType.CUSTOM, IngestType.CUSTOM, "Custom " + i,
                    "host" + i, "rtmp://host" + i + ":1936/app", "app", "key" + i));
        AppSettings.writeSettings(s, new PreferenceStorage(RuntimeEnvironment.getApplication(), "cfg_app"));

        AppSettings r = restart();
        assertNull(r.rtmpStreamKey);
        // One Twitch target plus 60 custom ones make 61.
        assertEquals(61, r.targets.size());
        assertEquals("live_\u00e9key", r.targets.get("Stream to Twitch (SFO)").streamId);
        assertEquals("key59", r.targets.get("Custom 59").streamId);
        // Iteration still begins with the Twitch key, so the order of targets survives the round
        // trip.
        assertEquals("Stream to Twitch (SFO)", r.targets.keySet().iterator().next());
    }
}
