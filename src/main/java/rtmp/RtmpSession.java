/*
 * Implements the RTMP command layer over the chunk codec. It dispatches incoming audio, video,
 * command and data messages by type id. It answers commands and follows _result transaction ids to
 * drive the connect, createStream and then publish or play exchange. A non-null streamName selects
 * the publishing sequence, and a null one selects the playing sequence; the client side starts
 * either by sending connect once its handshake is sent. An incoming onStatus marks the session as
 * streaming and calls onReady, where subclasses begin sending media. Outgoing commands and data
 * are encoded with ValueCodec, and audio and video payloads are wrapped in FLV-style tag headers.
 */
package rtmp;

import amf.ValueCodec;
import amf.ValueMap;
import app.hexdump.HexDump;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class RtmpSession extends RtmpChunkCodec {
    private final String app;
    private final String tcUrl;
    private final String streamName;
    /**
     * Set when play is answered or onStatus arrives; writeHandshake re-fires onReady only while
     * this is true.
     */
    private boolean streaming = false;

    /**
     * client and epoch are passed unchanged to RtmpChunkCodec.
     */
    public RtmpSession(ChunkSink sink, boolean client, int epoch, String url, String appName, String streamName) {
        super(sink, client, epoch);
        this.app = appName;
        this.tcUrl = url;
        this.streamName = streamName;
    }

    @Override
    protected void onHandshakeSent(boolean client) {
        // This side sends connect only when it is the client.
        if (client) {
            Map<String, Object> props = new LinkedHashMap<>();
            // A non-null streamName selects the publisher-style connect object. Otherwise a
            // player-style object with fpad and codec capability values is sent.
            if (streamName != null) {
                props.put("app", app);
                props.put("type", "nonprivate");
                props.put("flashVer", "v1.0");
                props.put("swfUrl", tcUrl);
                props.put("tcUrl", tcUrl);
            } else {
                props.put("app", app);
                props.put("flashVer", "v1.0");
                props.put("tcUrl", tcUrl);
                props.put("fpad", false);
                props.put("capabilities", 15);
                props.put("audioCodecs", 4071);
                props.put("videoCodecs", 252);
                props.put("videoFunction", 1);
            }

            // connect uses chunk stream 3, message stream 0 and transaction id 1, which the
            // _result branch of handleCommand keys on.
            sendCommand(3, 0, "connect", 1, props);
        }

    }

    @Override
    protected void onUserControl(int eventType, byte[] data, int offset, int length) {
    }

    @Override
    protected void onMessage(int chunkStreamId, int messageStreamId, int messageTypeId, int timestamp, byte[] buf, int offset, int length) {
        // Type ids follow RTMP: 8 is audio, 9 is video, 20 is an AMF0 command and 18 is AMF0 data;
        // any other type is only logged.
        switch(messageTypeId) {
            case 8: // audio
                onAudio(chunkStreamId, timestamp, messageStreamId, buf, offset, length);
                break;
            case 9: // video
                onVideo(chunkStreamId, timestamp, messageStreamId, buf, offset, length);
                break;
            case 20: // command
                Object[] args = ValueCodec.decode(buf, offset, length);
                // A valid command needs at least a name, a numeric transaction id and a command
                // object. An optional fourth value becomes param, which is null otherwise.
                if (args != null && args.length >= 3 && args[0] instanceof String && args[1] instanceof Number) {
                    handleCommand(chunkStreamId, timestamp, (String)args[0], ((Number)args[1]).intValue(), args[2], args.length >= 4?args[3]:null);
                } else {
                    System.err.println("Received invalid command:");
                    HexDump.dump(buf, offset, length, "  ");
                }
                break;
            case 18: // data
                Object[] data = ValueCodec.decode(buf, offset, length);
                // A null decode result is logged and hex-dumped under the same message as a bad
                // command, and the message is dropped.
                if (data != null) {
                    handleDataMessage(chunkStreamId, timestamp, messageStreamId, data);
                } else {
                    System.err.println("Received invalid command:");
                    HexDump.dump(buf, offset, length, "  ");
                }
                break;
            default:
                System.err.println("Unsupported messageTypeID " + messageTypeId);
        }

    }

    /**
     * The sequences chain by transaction id. With streamName set: connect(1), then
     * releaseStream(2), FCPublish(3) and createStream(4), then publish. Without streamName:
     * createStream(2), then getStreamLength and play.
     */
    protected void handleCommand(int chunkStreamId, int timestamp, String command, int transactionId, Object commandObject, Object param) {
        // In the server role, the publisher setup announces the window ack size, a peer bandwidth
        // with limit type 2 and a 1 MiB chunk size before replying with _result.
        if ("connect".equals(command)) {
            if (this.streamName != null) {
                this.setWindowAckSize(2500000);
                this.setPeerBandwidth(10000000, (byte)2);
                this.setChunkSize(1048576);
                Map props = new LinkedHashMap();
                props.put("fmsVer", "FMS/3,5,3,824");
                props.put("capabilities", Integer.valueOf(127));
                props.put("mode", Integer.valueOf(1));
                ValueMap info = new ValueMap();
                info.add("version", "3,5,3,824");
                Map information = new LinkedHashMap();
                information.put("level", "status");
                information.put("code", "NetConnection.Connect.Success");
                information.put("description", "Connection succeeded.");
                information.put("objectEncoding", Integer.valueOf(0));
                information.put("data", info);
                // _result reuses transaction id 1, the id the client's connect carries. onBWDone
                // follows, and this class answers an incoming onBWDone with _checkbw.
                this.sendCommand(chunkStreamId, 0, "_result", 1, props, information);
                this.sendCommand(chunkStreamId, 0, "onBWDone", 0, null);
            } else {
                this.setWindowAckSize(5000000);
                this.setPeerBandwidth(5000000, (byte)2);
                // User control event 0 (Stream Begin) for stream 0 goes out before the chunk size
                // change.
                this.sendUserControl(0, new byte[4]);
                this.setChunkSize(1048576);
                Map props = new LinkedHashMap();
                props.put("fmsVer", "Nimble/3.6.4-2");
                Map information = new LinkedHashMap();
                information.put("level", "status");
                information.put("code", "NetConnection.Connect.Success");
                information.put("objectEncoding", Integer.valueOf(0));
                this.sendCommand(chunkStreamId, 0, "_result", 1, props, information);
            }
        } else if ("_result".equals(command)) {
            // Transaction 1 is the reply to connect.
            if (transactionId == 1) {
                if (this.streamName != null) {
                    this.sendCommand(chunkStreamId, 0, "releaseStream", 2, null, this.streamName);
                    this.sendCommand(chunkStreamId, 0, "FCPublish", 3, null, this.streamName);
                    this.sendCommand(chunkStreamId, 0, "createStream", 4, null);
                    return;
                }

                // On the player path, createStream uses id 2 so that the next branch recognises
                // its reply.
                this.sendCommand(chunkStreamId, 0, "createStream", 2, null);
            } else if (transactionId == 2 && streamName == null) {
                // After createStream, getStreamLength and play go out on chunk stream 8. They are
                // followed by user control event 3 (Set Buffer Length), whose first four bytes
                // carry stream id 1 and whose last four carry the buffer length.
                this.sendCommand(8, 0, "getStreamLength", 3, null, "hd.stream");
                this.sendCommand(8, 1, "play", 4, null, "hd.stream");
                byte[] data = new byte[8];
                data[3] = 1;
                data[6] = 11;
                data[7] = -72;
                this.sendUserControl(3, data);
            }

            // Transaction 4 is the createStream reply on the publisher path. publish then goes out
            // on chunk stream 4, message stream 1, with transaction id 6.
            if (transactionId == 4) {
                this.sendCommand(4, 1, "publish", 6, null, this.streamName);
                return;
            }
        }

        // The server side always returns stream id 1 for createStream, echoing the caller's
        // transaction id.
        if ("createStream".equals(command)) {
            this.sendCommand(chunkStreamId, 0, "_result", transactionId, null, Integer.valueOf(1));
        } else if ("onBWDone".equals(command)) {
            // _checkbw uses the fixed transaction id 5.
            this.sendCommand(chunkStreamId, 0, "_checkbw", 5, null);
        } else if ("publish".equals(command)) {
            // The reply to publish is onStatus NetStream.Publish.Start on chunk stream 5, message
            // stream 1.
            Map props = new LinkedHashMap();
            props.put("level", "status");
            props.put("code", "NetStream.Publish.Start");
            this.sendCommand(5, 1, "onStatus", 0, null, props);
        } else if ("play".equals(command)) {
            // Answering play sends Stream Begin for stream 1, then onStatus Play.Start, then the
            // |RtmpSampleAccess data message, then event 32 for stream 1. It also sets streaming,
            // so a later writeHandshake triggers onReady.
            byte[] data = new byte[4];
            data[3] = 1;
            this.sendUserControl(0, data);
            Map props = new LinkedHashMap();
            props.put("level", "status");
            props.put("code", "NetStream.Play.Start");
            props.put("description", "Start live");
            props.put("clientid", Long.valueOf(2225315808L));
            this.sendCommand(3, 1, "onStatus", 0, null, props);
            this.sendData(3, 1, 0, new Object[]{"|RtmpSampleAccess", Boolean.valueOf(false), Boolean.valueOf(false)});
            this.streaming = true;
            data = new byte[4];
            data[3] = 1;
            this.sendUserControl(32, data);
            props.clear();
            props.put("width", Integer.valueOf(1280));
            props.put("height", Integer.valueOf(720));
            props.put("videodatarate", Integer.valueOf(0));
            props.put("framerate", Integer.valueOf(50));
            props.put("videocodecid", Integer.valueOf(7));
            props.put("audiodatarate", Double.valueOf(156.25D));
            props.put("audiosamplerate", Integer.valueOf(44100));
            props.put("audiosamplesize", Integer.valueOf(16));
            props.put("stereo", Boolean.valueOf(true));
            props.put("audiocodecid", Integer.valueOf(10));
            props.put("encoder", "Lavf57.56.101");
        }

        // Any incoming onStatus marks the session as streaming and fires onReady. RtmpStream
        // guards onReady, so repeated status messages start nothing twice.
        if ("onStatus".equals(command)) {
            this.streaming = true;
            this.onReady();
        }

    }

    /**
     * Decoded data messages are accepted and ignored.
     */
    private void handleDataMessage(int chunkStreamId, int timestamp, int messageStreamId,
                                   Object[] data) {
        // DO NOTHING
    }

    /**
     * Sends an encoded value list as a type 18 data message. If encoding fails, a notice is
     * printed and nothing is sent.
     */
    protected void sendData(int chunkStreamId, int messageStreamId, int timestamp, Object[] data) {
        byte[] buf = ValueCodec.encode(data);
        if(buf == null) {
            System.out.println("Invalid parameters!");
        } else {
            this.sendMessage(chunkStreamId, timestamp, 18, messageStreamId, buf);
        }

    }

    /**
     * Command messages always carry timestamp 0 and type 20. The body is the name, the transaction
     * id and the command object.
     */
    protected void sendCommand(int chunkStreamId, int messageStreamId, String commandName, int transactionId, Map<String, Object> props) {
        byte[] buf = ValueCodec.encode(new Object[]{commandName, Integer.valueOf(transactionId), props});
        if(buf == null) {
            System.out.println("Invalid parameters!");
        } else {
            this.sendMessage(chunkStreamId, 0, 20, messageStreamId, buf);
        }

    }

    /**
     * Same as the overload above, with a fourth value such as a stream name, stream id or status
     * object.
     */
    protected void sendCommand(int chunkStreamId, int messageStreamId, String commandName, int transactionId, Map<String, Object> props, Object param) {
        byte[] buf = ValueCodec.encode(new Object[]{commandName, Integer.valueOf(transactionId), props, param});
        if(buf == null) {
            System.out.println("Invalid parameters!");
        } else {
            this.sendMessage(chunkStreamId, 0, 20, messageStreamId, buf);
        }

    }

    /**
     * Wraps the payload in an FLV audio tag: the fixed first byte is the tag header, and AAC
     * packet type 0 in the second byte marks the AudioSpecificConfig. The message grows by two
     * bytes.
     */
    protected void sendAudioHeader(int chunkStreamId, int messageStreamId, int timestamp, byte[] buf, int offset, int length) {
        byte[] data = new byte[length + 2];
        data[0] = -81;
        data[1] = 0;
        System.arraycopy(buf, offset, data, 2, length);
        this.sendMessage(chunkStreamId, timestamp, 8, messageStreamId, data);
    }

    /**
     * Same framing with AAC packet type 1, which marks raw frame data.
     */
    protected void sendAudioData(int chunkStreamId, int messageStreamId, int timestamp, byte[] buf, int offset, int length) {
        byte[] data = new byte[length + 2];
        data[0] = -81;
        data[1] = 1;
        System.arraycopy(buf, offset, data, 2, length);
        this.sendMessage(chunkStreamId, timestamp, 8, messageStreamId, data);
    }

    /**
     * Builds an FLV video tag: 23 (0x17) is frame type 1 with codec 7, used for key frames, and 39
     * (0x27) is frame type 2 with codec 7. AVC packet type 1 marks NAL unit data.
     */
    protected void sendVideoFrame(int chunkStreamId, int messageStreamId, boolean isKeyFrame, int tms, int compositionTime, byte[] buf, int offset, int length) {
        byte[] data = new byte[length + 5];
        if(isKeyFrame) {
            data[0] = 23;
        } else {
            data[0] = 39;
        }

        data[1] = 1;
        // compositionTime fills the 24-bit big-endian composition time field; higher bits are
        // dropped.
        data[2] = (byte)(compositionTime >> 16 & 255);
        data[3] = (byte)(compositionTime >> 8 & 255);
        data[4] = (byte)(compositionTime & 255);
        System.arraycopy(buf, offset, data, 5, length);
        this.sendMessage(chunkStreamId, tms, 9, messageStreamId, data);
    }

    /**
     * Same layout with AVC packet type 0, used for the decoder configuration record.
     */
    protected void sendVideoHeader(int chunkStreamId, int messageStreamId, boolean isKeyFrame, int tms, int compositionTime, byte[] buf, int offset, int length) {
        byte[] data = new byte[length + 5];
        if(isKeyFrame) {
            data[0] = 23;
        } else {
            data[0] = 39;
        }

        data[1] = 0;
        data[2] = (byte)(compositionTime >> 16 & 255);
        data[3] = (byte)(compositionTime >> 8 & 255);
        data[4] = (byte)(compositionTime & 255);
        System.arraycopy(buf, offset, data, 5, length);
        this.sendMessage(chunkStreamId, tms, 9, messageStreamId, data);
    }

    protected abstract void onVideo(int chunkStreamId, int timestamp, int messageStreamId, byte[] buf, int offset, int length);

    protected abstract void onAudio(int chunkStreamId, int timestamp, int messageStreamId, byte[] buf, int offset, int length);

    /**
     * Re-fires onReady if the session is already streaming, and does nothing before that.
     */
    public void writeHandshake() {
        if(this.streaming) {
            this.onReady();
        }

    }

    /**
     * Called from handleCommand on onStatus and from writeHandshake, so implementations must
     * tolerate repeated calls.
     */
    protected abstract void onReady();
}
