/*
 * Maps an RtmpServerState onto Bundle keys prefixed RTMPServerState and back, with the status key
 * marking that a state is present.
 */
package state;

import android.os.Bundle;
import app.bundle.BundleReader;
import app.bundle.BundleWriter;
import app.bundle.EnumBundles;
import status.RtmpStatus;

public final class RtmpServerStateSerializer implements BundleWriter, BundleReader {
    RtmpServerStateSerializer() {
    }

    @Override
    public void write(Object value, Bundle bundle) {
        // Casts without a check, so any other type throws ClassCastException.
        write((RtmpServerState) value, bundle);
    }

    public void write(RtmpServerState value, Bundle bundle) {
        if (value != null) {
            EnumBundles.putEnum("RTMPServerState.status", value.status, bundle);
            bundle.putString("RTMPServerState.host", value.host);
            bundle.putInt("RTMPServerState.port", value.port);
            bundle.putString("RTMPServerState.url", value.url);
            bundle.putString("RTMPServerState.app", value.app);
            bundle.putString("RTMPServerState.streamID", value.streamId);
            bundle.putString("RTMPServerState.exception", value.exception);
        }
    }

    @Override
    public RtmpServerState read(Bundle bundle) {
        // Returns null without the status key. A missing port reads as -1, so a bundle holding
        // only status gives port -1 and null strings.
        return !bundle.containsKey("RTMPServerState.status") ? null : new RtmpServerState((RtmpStatus) EnumBundles.getEnum("RTMPServerState.status", RtmpStatus.class, bundle), bundle.getString("RTMPServerState.host"), bundle.getInt("RTMPServerState.port", -1), bundle.getString("RTMPServerState.url"), bundle.getString("RTMPServerState.app"), bundle.getString("RTMPServerState.streamID"), bundle.getString("RTMPServerState.exception"));
    }
}
