package preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.RandomAccessFile;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.storage.Storage;
import primitives.BooleanEncoder;
import primitives.BooleanFactory;
import primitives.IntEncoder;
import primitives.IntFactory;
import primitives.StringEncoder;
import primitives.StringFactory;
import serial.DecodeStateException;

/** The service's "cfg_svc" settings, and what a damaged store does. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void serviceSettingsReadBackWithDefaultsWhenAbsent() {
        Storage s = new PreferenceStorage(context, "cfg_svc");
        assertEquals("QuestCast", s.getOrDefault("sN", new StringFactory(), "QuestCast"));
        assertEquals(8009, (int) s.getOrDefault("sP", new IntFactory(), 8009));
        assertEquals(false, s.getOrDefault("iP", new BooleanFactory(), false));

        // The config change handler stores only "iP", flushed at once.
        new PreferenceStorage(context, "cfg_svc").putAndMaybeFlush("iP", BooleanEncoder.INSTANCE, true, true);
        s = new PreferenceStorage(context, "cfg_svc");
        assertEquals(true, s.getOrDefault("iP", new BooleanFactory(), false));
        assertEquals(8009, (int) s.getOrDefault("sP", new IntFactory(), 8009));
        assertNull(s.get("sN", new StringFactory()));
    }

    @Test
    public void truncatedStoreIsClearedAndAValueOfAnotherTypeThrows() throws Exception {
        Storage s = new PreferenceStorage(context, "cfg_x");
        s.putAndMaybeFlush("sN", StringEncoder.INSTANCE, "Name", false);
        s.putAndMaybeFlush("sP", IntEncoder.INSTANCE, 9000, true);
        try {
            new PreferenceStorage(context, "cfg_x").get("sP", new BooleanFactory());
            fail();
        }
        catch (DecodeStateException expected) {
        }

        File f = new File(context.getFilesDir(), "cfg_x");
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(raf.length() - 1);
        }
        s = new PreferenceStorage(context, "cfg_x");
        assertEquals("dflt", s.getOrDefault("sN", new StringFactory(), "dflt"));
        assertEquals(0, f.length());
    }
}
