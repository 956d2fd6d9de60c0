package config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import preferences.PreferenceStorage;

/** AppSettings kept in "cfg_app" across restarts (a new PreferenceStorage on the same name). */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsStorageTest {

    private static AppSettings restart() {
        return AppSettings.readSettings(new PreferenceStorage(RuntimeEnvironment.getApplication(), "cfg_app"));
    }

    @Test
    public void firstStartHasDefaultTargetsAndSavedChangesSurviveARestart() {
        AppSettings s = restart();
        assertEquals("[Go live on YouTube, Stream to Twitch (SFO)]", new ArrayList<>(s.targets.keySet()).toString());
        assertEquals(1935, s.rtmpPort);

        // Edit, delete, add (enough targets that the file spans several read chunks).
        s.rtmpPort = 1940;
        s.rtmpStreamKey = null;
        s.targets.remove("Go live on YouTube");
        StreamTarget twitch = s.targets.get("Stream to Twitch (SFO)");
        s.targets.put(twitch.label, twitch.withStreamId("live_\u00e9key"));
        for (int i = 0; i < 60; i++)
            s.targets.put("Custom " + i, new StreamTarget(TargetType.CUSTOM, IngestType.CUSTOM, "Custom " + i,
                    "host" + i, "rtmp://host" + i + ":1936/app", "app", "key" + i));
        AppSettings.writeSettings(s, new PreferenceStorage(RuntimeEnvironment.getApplication(), "cfg_app"));

        AppSettings r = restart();
        assertEquals(1940, r.rtmpPort);
        assertNull(r.rtmpStreamKey);
        assertEquals(61, r.targets.size());
        assertFalse(r.targets.containsKey("Go live on YouTube"));
        assertEquals("live_\u00e9key", r.targets.get("Stream to Twitch (SFO)").streamId);
        StreamTarget c = r.targets.get("Custom 59");
        assertEquals(TargetType.CUSTOM, c.type);
        assertEquals(IngestType.CUSTOM, c.ingest);
        assertEquals("rtmp://host59:1936/app", c.url);
        assertEquals("key59", c.streamId);
        assertEquals("Stream to Twitch (SFO)", r.targets.keySet().iterator().next());
    }
}
