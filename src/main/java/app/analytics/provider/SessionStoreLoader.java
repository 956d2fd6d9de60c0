/*
 * StoreLoader whose load step parses the collected bytes with SessionStore.read and passes on the
 * file for later saves.
 */
package app.analytics.provider;

import java.io.File;

/**
 * Loads a {@link SessionStore} from its file.
 */
class SessionStoreLoader extends StoreLoader {

    SessionStoreLoader(final File file) {
        super(file);
    }

    @Override
    Object load(final File file, final byte[] bytes) {
        return SessionStore.read(file, bytes);
    }
}
