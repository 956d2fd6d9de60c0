/*
 * Mutable aggregate of a casting service's state: its name and port, overall status with drop
 * flags, CPU load and bandwidth, the RTMP server's status and endpoint, and maps of RTMP clients
 * and outgoing streams keyed by string. Fields are public and assigned directly. toGeneralState
 * and toRtmpServerState copy the matching field groups into snapshot objects whose fields are
 * final. The static serializer writes and reads the whole state through a Bundle.
 */
package casting;

import app.data.Extras;
import java.util.HashMap;
import java.util.Map;
import state.GeneralState;
import state.RtmpServerState;
import status.RtmpStatus;
import status.ServiceStatus;

public class ServiceState {
    public static final ServiceStateSerializer serializer = new ServiceStateSerializer();

    /**
     * Neither constructor sets this, so it starts null.
     */
    public Extras rtmpServer;
    public String name;
    public int port;
    public ServiceStatus status;
    public String exception;
    public boolean audioDrops;
    public boolean videoDrops;
    public boolean transcodingDrops;
    public float cpuLoad;
    public float bandwidth;
    public RtmpStatus rtmpStatus;
    public String rtmpHost;
    public int rtmpPort;
    public String rtmpUrl;
    public String rtmpApp;
    public String rtmpStreamId;
    public String rtmpException;
    /**
     * Starts false in both constructors and is never serialized.
     */
    public boolean rtmpServerChanged;
    public Map<String, RtmpClientState> rtmpClients;
    public Map<String, StreamState> outgoingStreams;

    /**
     * A new service begins INITIALIZING with RTMP STOPPED and empty client and stream maps.
     * rtmpPort starts at -1, the same value the serializer's read uses when that key is absent.
     */
    public ServiceState(String name, int port) {
        this.name = name;
        this.port = port;
        status = ServiceStatus.INITIALIZING;
        exception = null;
        audioDrops = false;
        videoDrops = false;
        transcodingDrops = false;
        cpuLoad = 0.0F;
        bandwidth = 0.0F;
        rtmpStatus = RtmpStatus.STOPPED;
        rtmpHost = null;
        rtmpPort = -1;
        rtmpUrl = null;
        rtmpApp = null;
        rtmpStreamId = null;
        rtmpException = null;
        rtmpServerChanged = false;
        rtmpClients = new HashMap();
        outgoingStreams = new HashMap();
    }

    /**
     * Used by the serializer. rtmpServerChanged and rtmpServer are not serialized, so they are always
     * false and null here. The maps are stored as passed, not copied.
     */
    ServiceState(String name, int port, ServiceStatus status, String exception, boolean audioDrops, boolean videoDrops, boolean transcodingDrops, float cpuLoad, float bandwidth, RtmpStatus rtmpStatus, String rtmpHost, int rtmpPort, String rtmpUrl, String rtmpApp, String rtmpStreamId, String rtmpException, Map rtmpClients, Map outgoingStreams) {
        this.name = name;
        this.port = port;
        this.status = status;
        this.exception = exception;
        this.audioDrops = audioDrops;
        this.videoDrops = videoDrops;
        this.transcodingDrops = transcodingDrops;
        this.cpuLoad = cpuLoad;
        this.bandwidth = bandwidth;
        this.rtmpStatus = rtmpStatus;
        this.rtmpHost = rtmpHost;
        this.rtmpPort = rtmpPort;
        this.rtmpUrl = rtmpUrl;
        this.rtmpApp = rtmpApp;
        this.rtmpStreamId = rtmpStreamId;
        this.rtmpException = rtmpException;
        rtmpServerChanged = false;
        this.rtmpClients = rtmpClients;
        this.outgoingStreams = outgoingStreams;
    }

    /**
     * Copies the current primitive, enum and String values, so later changes to this state do not
     * alter the returned GeneralState.
     */
    public GeneralState toGeneralState() {
        return new GeneralState(status, exception, audioDrops, videoDrops, transcodingDrops, cpuLoad, bandwidth);
    }

    /**
     * Copies the RTMP field group the same way into a snapshot with final fields.
     */
    public RtmpServerState toRtmpServerState() {
        return new RtmpServerState(rtmpStatus, rtmpHost, rtmpPort, rtmpUrl, rtmpApp, rtmpStreamId, rtmpException);
    }
}
