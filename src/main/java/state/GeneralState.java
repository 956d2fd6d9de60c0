/*
 * Snapshot of the service-wide status, error text, audio, video and transcoding drop flags, CPU
 * load and bandwidth, built by ServiceState.toGeneralState and carried through a Bundle by its
 * serializer.
 */
package state;

import status.ServiceStatus;

public class GeneralState {
    public static final GeneralStateSerializer serializer = new GeneralStateSerializer();
    public final ServiceStatus status;
    public final String exception;
    public final boolean audioDrops;
    public final boolean videoDrops;
    public final boolean transcodingDrops;
    public final float cpuLoad;
    public final float bandwidth;

    public GeneralState(ServiceStatus status, String exception, boolean audioDrops, boolean videoDrops, boolean transcodingDrops, float cpuLoad, float bandwidth) {
        this.status = status;
        this.exception = exception;
        this.audioDrops = audioDrops;
        this.videoDrops = videoDrops;
        this.transcodingDrops = transcodingDrops;
        this.cpuLoad = cpuLoad;
        this.bandwidth = bandwidth;
    }
}
