/*
 * StoreLoader whose load step parses the collected bytes with UpdateStore.read and passes on the
 * file for later saves.
 */
package app.analytics.provider;

import java.io.File;

/**
 * Loads an {@link UpdateStore} from its file.
 */
class UpdateStoreLoader extends StoreLoader {

    UpdateStoreLoader(final File file) {
        super(file);
    }

    @Override
    Object load(final File file, final byte[] bytes) {
        return UpdateStore.read(file, bytes);
    }
}
