/*
 * Builds an AAC AudioSpecificConfig from the profile, sample rate and channel layout at
 * construction. It then sends that config once as the audio sequence header, ahead of the first
 * raw AAC frame after the stream starts. It extends the video stream so one session carries both
 * tracks. Both tracks share the started flag that RtmpStream sets in onReady.
 */
package rtmp;

import app.hexdump.HexDump;

public abstract class AudioStream extends VideoStream {
    private final byte[] conf;
    /**
     * True until the config has gone out once; after that, audio frames are sent without a header.
     */
    private boolean sentHeader = true;

    public AudioStream(ChunkSink sink, boolean client, String tcUrl, String appName,
                       String streamName, AacProfile profile, int sampleRate,
                       ChannelLayout channelLayout, byte[] videoHeader) {
        super(sink, client, tcUrl, appName, streamName, videoHeader);
        int soundRate;
        // Maps each standard rate to its 4-bit AAC sampling frequency index; for example, 44100
        // gives index 4.
        switch(sampleRate) {
            case 7350:
                soundRate = 12;
                break;
            case 8000:
                soundRate = 11;
                break;
            case 11025:
                soundRate = 10;
                break;
            case 12000:
                soundRate = 9;
                break;
            case 16000:
                soundRate = 8;
                break;
            case 22050:
                soundRate = 7;
                break;
            case 24000:
                soundRate = 6;
                break;
            case 32000:
                soundRate = 5;
                break;
            case 44100:
                soundRate = 4;
                break;
            case 48000:
                soundRate = 3;
                break;
            case 64000:
                soundRate = 2;
                break;
            case 88200:
                soundRate = 1;
                break;
            case 96000:
                soundRate = 0;
                break;
            default:
                // A rate outside the table must fit in 24 bits (1..16777215), or construction
                // fails.
                if(sampleRate <= 0 || sampleRate >= 16777216) {
                    throw new IllegalArgumentException();
                }

                // Frequency index 15 followed by the explicit 24-bit sample rate
                this.conf = new byte[8];
                // Byte 0 holds the five profile bits and the top three bits of index 15. Byte 1
                // holds its last bit and rate bits 23..17. Bytes 2 and 3 hold rate bits 16..9 and
                // 8..1. Byte 4 joins rate bit 0 with the channel code.
                this.conf[0] = (byte)(profile.shifted | 7);
                this.conf[1] = (byte)(128 | sampleRate >> 17);
                this.conf[2] = (byte)(sampleRate >> 9);
                this.conf[3] = (byte)(sampleRate >> 1);
                this.conf[4] = (byte)(sampleRate << 7 | channelLayout.shifted);
                this.conf[5] = 86;
                this.conf[6] = -27;
                return;
        }

        // Byte 0 holds the profile and the top three index bits. The index's low bit sits at the
        // top of byte 1, above the channel code; for example, AAC_LC, 44100 and STEREO give 0x12
        // then 0x10.
        this.conf = new byte[5];
        this.conf[0] = (byte)(profile.shifted | soundRate >> 1);
        this.conf[1] = (byte)(soundRate << 7 | channelLayout.shifted);
        this.conf[2] = 86;
        this.conf[3] = -27;
    }

    @Override
    public final void writeAudioFrame(int frameId, long timestamp, byte[] data, int offset, int length) {
        // Frames that arrive before the stream has started are dropped, not queued.
        if(this.started) {
            if(this.sentHeader) {
                HexDump.dump(this.conf, "  ");
                // The timestamp is offset by 65536 and truncated to int, the same offset the video
                // frames use.
                this.sendAudioHeader(6, 1, (int)(timestamp + 65536L), this.conf, 0, this.conf.length);
                this.sentHeader = false;
            }

            this.sendAudioData(6, 1, (int)(timestamp + 65536L), data, offset, length);
        }

    }
}
