package preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.RandomAccessFile;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.storage.Storage;
import primitives.BooleanFactory;
import primitives.IntEncoder;
import primitives.StringEncoder;
import primitives.StringFactory;
import serial.DecodeStateException;

/** What a damaged store does. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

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
