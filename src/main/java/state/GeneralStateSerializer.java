/*
 * Writes a GeneralState as seven Bundle entries under GeneralState-prefixed keys and rebuilds it
 * on read, treating the status key as the marker that a state was written.
 */
package state;

import android.os.Bundle;
import app.bundle.BundleReader;
import app.bundle.BundleWriter;
import app.bundle.EnumBundles;
import status.ServiceStatus;

public final class GeneralStateSerializer implements BundleWriter, BundleReader {
    GeneralStateSerializer() {
    }

    @Override
    public void write(Object value, Bundle bundle) {
        // A value that is not a GeneralState throws ClassCastException here.
        write((GeneralState) value, bundle);
    }

    public void write(GeneralState value, Bundle bundle) {
        if (value != null) {
            EnumBundles.putEnum("GeneralState.status", value.status, bundle);
            bundle.putString("GeneralState.exception", value.exception);
            bundle.putFloat("GeneralState.cpuLoad", value.cpuLoad);
            bundle.putFloat("GeneralState.bandwidth", value.bandwidth);
            bundle.putBoolean("GeneralState.audioDrops", value.audioDrops);
            bundle.putBoolean("GeneralState.videoDrops", value.videoDrops);
            bundle.putBoolean("GeneralState.transcodingDrops", value.transcodingDrops);
        }
    }

    @Override
    public GeneralState read(Bundle bundle) {
        // Returns null when the status key is absent. Missing floats read as -1.0F and missing
        // booleans as false.
        return !bundle.containsKey("GeneralState.status") ? null : new GeneralState((ServiceStatus) EnumBundles.getEnum("GeneralState.status", ServiceStatus.class, bundle), bundle.getString("GeneralState.exception"), bundle.getBoolean("GeneralState.audioDrops"), bundle.getBoolean("GeneralState.videoDrops"), bundle.getBoolean("GeneralState.transcodingDrops"), bundle.getFloat("GeneralState.cpuLoad", -1.0F), bundle.getFloat("GeneralState.bandwidth", -1.0F));
    }
}
