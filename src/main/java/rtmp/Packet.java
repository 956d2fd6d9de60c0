/*
 * Mutable record of one message's header fields, timestamps, read progress and payload.
 */
package rtmp;

class Packet {
    int timestamp = 0;
    int timestampDelta = 0;
    boolean extendedTimestamp = false;
    int messageLength = 0;
    int messageTypeId = 0;
    int streamId = 0;
    int bytesRead = 0;
    byte[] data = null;
}
