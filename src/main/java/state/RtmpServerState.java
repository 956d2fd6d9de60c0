/*
 * Snapshot of the RTMP server's status, host, port, url, app, stream id and error text, produced
 * by ServiceState.toRtmpServerState and carried by RtmpServerStateSerializer.
 */
package state;

import status.RtmpStatus;

public class RtmpServerState {
    public static final RtmpServerStateSerializer serializer = new RtmpServerStateSerializer();
    public final RtmpStatus status;
    public final String host;
    public final int port;
    public final String url;
    public final String app;
    public final String streamId;
    public final String exception;

    public RtmpServerState(RtmpStatus status, String host, int port, String url, String app, String streamId, String exception) {
        this.status = status;
        this.host = host;
        this.port = port;
        this.url = url;
        this.app = app;
        this.streamId = streamId;
        this.exception = exception;
    }
}
