package preferences;

import android.content.Context;

import app.storage.AbstractStorage;
import app.storage.StorageException;
import collect.OrderedStore;
import serial.StorageReader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Storage kept in a file of the given name in the app's files directory. Each instance reads the
 * file as it stands on its first access; every write replaces the whole file.
 */
public class PreferenceStorage extends AbstractStorage {

    private final File file;

    public PreferenceStorage(Context context, String name) {
        file = new File(context.getFilesDir(), name);
    }

    @Override
    protected void readEntries(StorageReader src) {
        if (!file.exists())
            return;
        byte[] buf = new byte[4096];
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while ((n = in.read(buf)) >= 0)
                src.feed(buf, 0, n);
        }
        catch (IOException e) {
            throw new StorageException(e);
        }
    }

    @Override
    protected void writeEntries(OrderedStore entries) {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            entries.write(out);
        }
        catch (IOException e) {
            throw new StorageException(e);
        }
    }
}
