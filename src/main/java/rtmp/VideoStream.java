/*
 * Sends H.264 video over the session. Before the first key frame it builds an AVC decoder
 * configuration record from the SPS and PPS NAL units in that frame, or falls back to a supplied
 * record, and sends it as the sequence header. Once started, key frames are always forwarded.
 * Delta frames are dropped until a key frame has passed the header step. Frame data is read as NAL
 * units, each prefixed with a 4-byte big-endian length.
 */
package rtmp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract class VideoStream extends RtmpStream {
    /**
     * Fallback record, sent only when the first key frame lacks an SPS or a PPS; may be null.
     */
    private final byte[] decoderConfig;
    /**
     * True until the first key frame after start has been handled; it also gates delta frames.
     */
    private boolean needsHeader = true;

    protected VideoStream(ChunkSink sink, boolean client, String tcUrl, String appName,
                          String streamName, byte[] videoHeader) {
        super(sink, client, tcUrl, appName, streamName);
        this.decoderConfig = videoHeader;
    }

    @Override
    public final void writeKeyFrame(int frameId, long timestamp, byte[] data, int offset, int length) {
        if(this.started) {
            int i;
            if(this.needsHeader) {
                List<byte[]> spsList = null;
                List<byte[]> ppsList = null;
                int nalStart;
                int nalLength;

                // Walk the length-prefixed NAL units and collect SPS (7) and PPS (8)
                for(i = offset; i < offset + length - 5; i = nalStart + nalLength) {
                    // The next unit starts at nalStart + nalLength, just past this unit's bytes.
                    nalLength = (data[i] & 255) << 24 | (data[i + 1] & 255) << 16 | (data[i + 2] & 255) << 8 | data[i + 3] & 255;
                    nalStart = i + 4;
                    byte[] dest;
                    // The NAL type is the header byte masked with 15. An SPS shorter than 4 bytes
                    // is skipped, because bytes 1..3 of the first SPS feed the record.
                    if((data[nalStart] & 15) == 7 && nalLength >= 4) {
                        dest = new byte[nalLength];
                        System.arraycopy(data, nalStart, dest, 0, nalLength);
                        if(spsList == null) {
                            spsList = new ArrayList<>();
                        }

                        spsList.add(dest);
                    } else if((data[nalStart] & 15) == 8) {
                        dest = new byte[nalLength];
                        System.arraycopy(data, nalStart, dest, 0, nalLength);
                        if(ppsList == null) {
                            ppsList = new ArrayList<>();
                        }

                        ppsList.add(dest);
                    }
                }

                if(spsList != null && ppsList != null) {
                    // The record size is 7 fixed bytes plus 2 + length for each parameter set; for
                    // example, one 20-byte SPS and one 4-byte PPS give 7 + 22 + 6 = 35.
                    i = 7;

                    byte[] record;
                    for(Iterator<byte[]> buf = spsList.iterator(); buf.hasNext(); i += 2 + record.length) {
                        record = buf.next();
                    }

                    for(Iterator<byte[]> buf = ppsList.iterator(); buf.hasNext(); i += 2 + record.length) {
                        record = buf.next();
                    }

                    byte[] configRecord = new byte[i];
                    // Bytes 1..3 copy profile, compatibility and level from the first SPS. 0xFF
                    // declares 4-byte NAL lengths, and 224 | count stores the SPS count in the low
                    // five bits.
                    configRecord[0] = 1;
                    configRecord[1] = (spsList.get(0))[1];
                    configRecord[2] = (spsList.get(0))[2];
                    configRecord[3] = (spsList.get(0))[3];
                    configRecord[4] = -1;
                    configRecord[5] = (byte)(224 | spsList.size());
                    int off = 6;

                    int hi;
                    int lo;
                    // Each SPS is written as a 16-bit big-endian length followed by its bytes; off
                    // ends just past the last SPS, where the PPS count goes.
                    for(Iterator<byte[]> iterator = spsList.iterator(); iterator.hasNext(); off = lo + record.length) {
                        record = iterator.next();
                        hi = off + 1;
                        configRecord[off] = (byte)(record.length >> 8);
                        lo = hi + 1;
                        configRecord[hi] = (byte)record.length;
                        System.arraycopy(record, 0, configRecord, lo, record.length);
                    }

                    configRecord[off] = (byte)ppsList.size();
                    Iterator<byte[]> iterator = ppsList.iterator();
                    int pos = off + 1;

                    while(iterator.hasNext()) {
                        record = iterator.next();
                        hi = pos + 1;
                        configRecord[pos] = (byte)(record.length >> 8);
                        lo = hi + 1;
                        configRecord[hi] = (byte)record.length;
                        System.arraycopy(record, 0, configRecord, lo, record.length);
                        pos = lo + record.length;
                    }

                    // The sequence header goes on chunk stream 5, message stream 1, with timestamp
                    // 0, like all video here.
                    this.sendVideoHeader(5, 1, true, 0, 0, configRecord, 0, configRecord.length);
                    this.needsHeader = false;
                }

                // If no SPS/PPS pair was found, the supplied record is sent when present. The flag
                // is cleared either way, so frames are not held back.
                if(this.needsHeader) {
                    if(this.decoderConfig != null) {
                        this.sendVideoHeader(5, 1, true, 0, 0, this.decoderConfig, 0, this.decoderConfig.length);
                    }

                    this.needsHeader = false;
                }
            }

            // The timestamp is offset by 65536 and truncated, matching the audio path; composition
            // time is always 0.
            this.sendVideoFrame(5, 1, true, (int)(timestamp + 65536L), 0, data, offset, length);
        }

    }

    @Override
    public final void writeDeltaFrame(int frameId, long timestamp, byte[] data, int offset, int length) {
        // Delta frames that arrive before the first key frame has cleared the header step are
        // dropped.
        if(this.started && !this.needsHeader) {
            this.sendVideoFrame(5, 1, false, (int)(timestamp + 65536L), 0, data, offset, length);
        }

    }
}
