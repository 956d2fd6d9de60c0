package casting;

import android.os.Bundle;
import app.bundle.BundleReader;
import app.bundle.BundleWriter;
import app.bundle.EnumBundles;
import status.ConnectionStatus;

public final class RtmpClientStateSerializer implements BundleWriter, BundleReader {
    RtmpClientStateSerializer() {
    }

    @Override
    public void write(Object value, Bundle bundle) {
        write((RtmpClientState) value, bundle);
    }

    /**
     * Only address, status and exception are written. extras, changed and createdAt are lost on a
     * round trip.
     */
    public void write(RtmpClientState value, Bundle bundle) {
        if (value != null) {
            bundle.putString("RTMPClientState.remoteAddress", value.remoteAddress);
            EnumBundles.putEnum("RTMPClientState.status", value.status, bundle);
            bundle.putString("RTMPClientState.exception", value.exception);
        }
    }

    @Override
    public RtmpClientState read(Bundle bundle) {
        // Returns null without a remoteAddress key. The rebuilt state has null extras, changed
        // true and createdAt set to read time.
        return !bundle.containsKey("RTMPClientState.remoteAddress") ? null : new RtmpClientState(bundle.getString("RTMPClientState.remoteAddress"), (ConnectionStatus) EnumBundles.getEnum("RTMPClientState.status", ConnectionStatus.class, bundle), bundle.getString("RTMPClientState.exception"), null);
    }
}
