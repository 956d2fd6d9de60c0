/*
 * Converts a ServiceState to and from flat Bundle entries under keys prefixed CastingServiceState.
 * Scalars and enums are written key by key. The two maps go through MapSerializer and
 * MapDeserializer instances that pair a string key adapter with the RtmpClientState and
 * StreamState serializers for values. read treats the serviceName key as the marker that a state
 * was written, so write and read must agree on every key string.
 */
package casting;

import android.os.Bundle;
import app.bundle.BundleReader;
import app.bundle.BundleWriter;
import app.bundle.EnumBundles;
import app.bundle.MapDeserializer;
import app.bundle.MapSerializer;
import app.bundle.StringSerializer;
import java.util.Map;
import status.RtmpStatus;
import status.ServiceStatus;

public final class ServiceStateSerializer implements BundleWriter, BundleReader {

    /**
     * The writer for each map and its matching reader use the same base key, so a change to one
     * must be mirrored in the other.
     */
    private final BundleWriter rtmpClientsWriter = new MapSerializer("CastingServiceState.rtmpClients", new StringSerializer("key"), RtmpClientState.serializer);
    private final BundleWriter outgoingStreamsWriter = new MapSerializer("CastingServiceState.outgoingStreams", new StringSerializer("key"), StreamState.serializer);
    private final BundleReader rtmpClientsReader;
    private final BundleReader outgoingStreamsReader;

    ServiceStateSerializer() {
        rtmpClientsReader = new MapDeserializer("CastingServiceState.rtmpClients", new StringSerializer("key"), RtmpClientState.serializer);
        outgoingStreamsReader = new MapDeserializer("CastingServiceState.outgoingStreams", new StringSerializer("key"), StreamState.serializer);
    }

    @Override
    public void write(Object value, Bundle bundle) {
        // Casts without a type check, so a value of any other type throws ClassCastException.
        write((ServiceState) value, bundle);
    }

    /**
     * A null value writes nothing, so read on that bundle returns null. rtmpServer and rtmpServerChanged
     * are never written.
     */
    public void write(ServiceState value, Bundle bundle) {
        if (value != null) {
            bundle.putString("CastingServiceState.serviceName", value.name);
            bundle.putInt("CastingServiceState.servicePort", value.port);
            EnumBundles.putEnum("CastingServiceState.serviceStatus", value.status, bundle);
            bundle.putString("CastingServiceState.serviceException", value.exception);
            bundle.putBoolean("CastingServiceState.audioDrops", value.audioDrops);
            bundle.putBoolean("CastingServiceState.videoDrops", value.videoDrops);
            bundle.putBoolean("CastingServiceState.transcodingDrops", value.transcodingDrops);
            bundle.putFloat("CastingServiceState.cpuLoad", value.cpuLoad);
            bundle.putFloat("CastingServiceState.bandwidth", value.bandwidth);
            EnumBundles.putEnum("CastingServiceState.rtmpStatus", value.rtmpStatus, bundle);
            bundle.putString("CastingServiceState.rtmpHost", value.rtmpHost);
            bundle.putInt("CastingServiceState.rtmpPort", value.rtmpPort);
            bundle.putString("CastingServiceState.rtmpUrl", value.rtmpUrl);
            bundle.putString("CastingServiceState.rtmpApp", value.rtmpApp);
            // The key ends in streamID with a capital ID, and read uses the same spelling.
            bundle.putString("CastingServiceState.rtmpStreamID", value.rtmpStreamId);
            bundle.putString("CastingServiceState.rtmpException", value.rtmpException);
            // The maps are written last, and their entries go into the same bundle through the map
            // serializers.
            rtmpClientsWriter.write(value.rtmpClients, bundle);
            outgoingStreamsWriter.write(value.outgoingStreams, bundle);
        }
    }

    @Override
    public ServiceState read(Bundle bundle) {
        // Absent keys fall back to defaults: port and rtmpPort -1, cpuLoad and bandwidth -1.0F,
        // booleans false. For example, a bundle holding only serviceName yields port -1 and
        // cpuLoad -1.0F. The maps go straight into the package-private constructor, and rtmpServer
        // stays null.
        return !bundle.containsKey("CastingServiceState.serviceName") ? null : new ServiceState(bundle.getString("CastingServiceState.serviceName"), bundle.getInt("CastingServiceState.servicePort", -1), (ServiceStatus) EnumBundles.getEnum("CastingServiceState.serviceStatus", ServiceStatus.class, bundle), bundle.getString("CastingServiceState.serviceException"), bundle.getBoolean("CastingServiceState.audioDrops"), bundle.getBoolean("CastingServiceState.videoDrops"), bundle.getBoolean("CastingServiceState.transcodingDrops"), bundle.getFloat("CastingServiceState.cpuLoad", -1.0F), bundle.getFloat("CastingServiceState.bandwidth", -1.0F), (RtmpStatus) EnumBundles.getEnum("CastingServiceState.rtmpStatus", RtmpStatus.class, bundle), bundle.getString("CastingServiceState.rtmpHost"), bundle.getInt("CastingServiceState.rtmpPort", -1), bundle.getString("CastingServiceState.rtmpUrl"), bundle.getString("CastingServiceState.rtmpApp"), bundle.getString("CastingServiceState.rtmpStreamID"), bundle.getString("CastingServiceState.rtmpException"), (Map) rtmpClientsReader.read(bundle), (Map) outgoingStreamsReader.read(bundle));
    }
}
