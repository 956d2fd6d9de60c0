package casting;

import android.os.Bundle;
import app.bundle.BundleReader;
import app.bundle.BundleWriter;
import app.bundle.EnumBundles;
import status.ConnectionStatus;

public final class StreamStateSerializer implements BundleWriter, BundleReader {
    StreamStateSerializer() {
    }

    @Override
    public void write(Object value, Bundle bundle) {
        write((StreamState) value, bundle);
    }

    /**
     * extras, changed and createdAt are not written. The stream id key is spelled "streamID",
     * matching read.
     */
    public void write(StreamState value, Bundle bundle) {
        if (value != null) {
            bundle.putString("StreamState.name", value.name);
            EnumBundles.putEnum("StreamState.status", value.status, bundle);
            bundle.putString("StreamState.host", value.host);
            bundle.putString("StreamState.url", value.url);
            bundle.putString("StreamState.app", value.app);
            bundle.putString("StreamState.streamID", value.streamId);
            bundle.putString("StreamState.exception", value.exception);
        }
    }

    public StreamState read(Bundle bundle) {
        // Returns null without a name key. The rebuilt state has null extras, changed true and
        // createdAt set to read time.
        return !bundle.containsKey("StreamState.name") ? null : new StreamState(bundle.getString("StreamState.name"), (ConnectionStatus) EnumBundles.getEnum("StreamState.status", ConnectionStatus.class, bundle), bundle.getString("StreamState.host"), bundle.getString("StreamState.url"), bundle.getString("StreamState.app"), bundle.getString("StreamState.streamID"), bundle.getString("StreamState.exception"), null);
    }
}
