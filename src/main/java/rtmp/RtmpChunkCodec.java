/*
 * Implements both directions of the RTMP chunk layer after a byte-level handshake. readChunks
 * takes raw input and walks a ChunkState machine. It goes through three handshake phases, then
 * repeats basic header, message header, extended timestamp and payload, rebuilding messages per
 * chunk stream in readStreams. Finished messages on chunk stream 2 are handled here as protocol
 * control messages; all others go to onMessage, and user control events go to onUserControl.
 * Outgoing messages are split into chunks with the shortest header that the history in
 * writeStreams allows, added to outQueue as ByteSlice arrays, and then output.flush() is called.
 */
package rtmp;

import bytes.ByteSlice;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

/**
 * Parsing state persists across readChunks calls, so input bytes must reach one instance in stream
 * order; nothing here is synchronized.
 */
abstract class RtmpChunkCodec {

    /**
     * Smallest number of bytes the current state needs within a single call; readChunks returns
     * early below it, so each header piece or chunk payload must lie whole in one input buffer.
     */
    private int bytesNeeded;
    private ChunkState state;
    /**
     * Packet of the chunk stream whose chunk is being parsed; set by the basic header states and
     * used by every later state until that chunk's payload is copied.
     */
    private Packet currentStream;
    /**
     * Chunk stream id of the chunk being parsed; the values 0 and 1 are transient and only select
     * the two- and three-byte basic header forms.
     */
    private int chunkStreamId;
    private final ChunkSink output;
    /**
     * Decides who starts the handshake: a client queues it in the constructor, a server only after
     * reading the peer's first byte.
     */
    private final boolean isServer;
    private final byte[] handshakeRandom;
    /**
     * Written big-endian into bytes 0 to 3 of our handshake block; epoch plus 10 goes into bytes 4
     * to 7 of the echo of the peer's block.
     */
    private final int epoch;

    /**
     * Payload bytes per incoming chunk, changed by a received Set Chunk Size message;
     * writeChunkSize is the outgoing counterpart and changes only through setChunkSize. Both start
     * at 128.
     */
    private int readChunkSize;
    private int writeChunkSize;

    /**
     * Maps chunk stream id to Packet for input; entries are never removed, because shorter headers
     * inherit the last header fields and the Packet's data buffer is reused by later messages.
     */
    private final Map readStreams = new HashMap();
    /**
     * Maps chunk stream id to Packet for output, recording the last header sent so that
     * sendMessage and the chunk stream 2 senders can choose a compressed header.
     */
    private final Map writeStreams = new HashMap();

    /**
     * Each entry is an array of slices holding one or more whole chunks or handshake bytes;
     * producers add entries and then call output.flush(). The 1024 is only an initial capacity,
     * not a limit.
     */
    public final Queue outQueue = new ArrayDeque(1024);

    /**
     * Starts in HANDSHAKE_0 waiting for one byte. A client queues its handshake at once, while a
     * server waits until readChunks sees the peer's first byte.
     */
    public RtmpChunkCodec(ChunkSink sink, boolean client, int epoch) {
        this.output = sink;
        this.handshakeRandom = new byte[16];
        this.epoch = epoch;
        isServer = !client;
        state = ChunkState.HANDSHAKE_0;
        bytesNeeded = 1;
        readChunkSize = 128;
        writeChunkSize = 128;
        new Random().nextBytes(handshakeRandom);
        if (client) {
            writeHandshake();
        }
    }

    /**
     * Queues a single byte 3, then a 1536-byte block, as two separate entries and flushes. The
     * block is zero except for epoch in bytes 0 to 3 and the sixteen random bytes at every 80th
     * position from 80 to 1280.
     */
    private void writeHandshake() {
        outQueue.add(new ByteSlice[] { new ByteSlice(new byte[] { 3 }) });
        byte[] handshake = new byte[1536];
        handshake[0] = (byte)(epoch >> 24);
        handshake[1] = (byte)(epoch >> 16);
        handshake[2] = (byte)(epoch >> 8);
        handshake[3] = (byte)epoch;
        handshake[80] = handshakeRandom[0];
        handshake[160] = handshakeRandom[1];
        handshake[240] = handshakeRandom[2];
        handshake[320] = handshakeRandom[3];
        handshake[400] = handshakeRandom[4];
        handshake[480] = handshakeRandom[5];
        handshake[560] = handshakeRandom[6];
        handshake[640] = handshakeRandom[7];
        handshake[720] = handshakeRandom[8];
        handshake[800] = handshakeRandom[9];
        handshake[880] = handshakeRandom[10];
        handshake[960] = handshakeRandom[11];
        handshake[1040] = handshakeRandom[12];
        handshake[1120] = handshakeRandom[13];
        handshake[1200] = handshakeRandom[14];
        handshake[1280] = handshakeRandom[15];
        outQueue.add(new ByteSlice[] { new ByteSlice(handshake) });
        output.flush();
    }

    /**
     * Consumes as many whole units (handshake blocks, header pieces, chunk payloads) as the input
     * holds and returns the number of bytes consumed, which may be 0. The caller must keep the
     * unconsumed bytes and pass them again together with more. If available is below bytesNeeded
     * on entry, nothing is read and the result is minus bytesNeeded, for example -11 while waiting
     * for a type 0 message header.
     */
    public int readChunks(byte[] data, int offset, int available) {

        if (available >= bytesNeeded) {

            int startingOffset = offset;
            while (true) {

                switch (state) {
                case HANDSHAKE_0:

                    // Each state first checks that all its bytes are present. If not, it records
                    // how many it needs and returns the count consumed so far, leaving offset at
                    // the start of the unit.
                    if (available < 1) {
                        bytesNeeded = 1;
                        return offset - startingOffset; 
                    }

                    // A server answers only now, once the peer's first byte has arrived; that
                    // byte's value is not checked.
                    if (isServer) {
                        writeHandshake();
                    }

                    --available;
                    ++offset;

                    state = ChunkState.HANDSHAKE_1;
                    break;

                case HANDSHAKE_1:

                    if (available < 1536) {
                        bytesNeeded = 1536;
                        return offset - startingOffset; 
                    }

                    // The peer's block is copied and echoed back with bytes 4 to 7 replaced by
                    // epoch plus 10, so the input array itself is not modified.
                    byte[] handshake = new byte[1536];
                    System.arraycopy(data, offset, handshake, 0, 1536);

                    int time = epoch + 10;
                    handshake[4] = (byte)(time >> 24);
                    handshake[5] = (byte)(time >> 16);
                    handshake[6] = (byte)(time >> 8);
                    handshake[7] = (byte)time;

                    outQueue.add(new ByteSlice[] { new ByteSlice(handshake) });
                    output.flush();

                    available -= 1536;
                    state = ChunkState.HANDSHAKE_2;
                    offset += 1536;
                    break;

                case HANDSHAKE_2:

                    if (available < 1536) {
                        bytesNeeded = 1536;
                        return offset - startingOffset; 
                    }

                    // The peer's echo of our block is skipped without comparing it with what was
                    // sent.
                    available -= 1536;
                    offset += 1536;
                    state = ChunkState.CHUNK_BASIC_HEADER_1;

                    // Gets true for a client and false for a server. Anything the callback queues
                    // lands after both handshake blocks this side has already queued.
                    onHandshakeSent(!isServer);
                    break;

                case CHUNK_BASIC_HEADER_1:

                    if (available < 1) {
                        bytesNeeded = 1;
                        return offset - startingOffset; 
                    }

                    // The low six bits hold the chunk stream id and the top two bits hold the
                    // header type: 0 is full, 0x40 has no stream id, 0x80 has only a timestamp
                    // delta, and 0xC0 has none. For example, 0x43 is chunk stream 3 followed by a
                    // 7-byte header.
                    chunkStreamId = data[offset] & 0x3F;
                    // Ids 0 and 1 mean the real id follows in one or two more bytes. In that case
                    // offset is not advanced, so the next state reads this byte again for its
                    // header type bits.
                    if (chunkStreamId >= 2) {
                        // A Packet is created the first time a chunk stream id is seen and kept so
                        // that later headers can inherit from it.
                        currentStream = (Packet)readStreams.get(chunkStreamId);
                        if (currentStream == null) {
                            currentStream = new Packet();
                            readStreams.put(chunkStreamId, currentStream);
                        }

                        switch (data[offset] & 0xC0) {
                        case 0:
                            state = ChunkState.CHUNK_MESSAGE_HEADER_0;
                            break;
                        case 0x40:
                            state = ChunkState.CHUNK_MESSAGE_HEADER_1;
                            break;
                        case 0x80:
                            state = ChunkState.CHUNK_MESSAGE_HEADER_2;
                            break;
                        case 0xC0:
                            // A headerless chunk still carries 4 extended timestamp bytes when the
                            // stream's last header used them.
                            state = currentStream.extendedTimestamp ? ChunkState.EXTENDED_TIMESTAMP : ChunkState.CHUNK_CONTENT;
                            break;
                        }

                        --available;
                        ++offset;
                    }
                    else {
                        state = (chunkStreamId == 0) ? ChunkState.CHUNK_BASIC_HEADER_2 : ChunkState.CHUNK_BASIC_HEADER_3;
                    }
                    break;

                case CHUNK_BASIC_HEADER_2:

                    if (available < 2) {
                        bytesNeeded = 2;
                        return offset - startingOffset; 
                    }

                    // In the two-byte form the id is the second byte plus 64, so 0x10 gives chunk
                    // stream 80; ids 64 to 319 fit this form.
                    chunkStreamId = (data[offset + 1] & 0xFF) + 64;

                    currentStream = (Packet)readStreams.get(chunkStreamId);
                    if (currentStream == null) {
                        currentStream = new Packet();
                        readStreams.put(chunkStreamId, currentStream);
                    }

                    switch (data[offset] & 0xC0) {
                    case 0:
                        state = ChunkState.CHUNK_MESSAGE_HEADER_0;
                        break;
                    case 0x40:
                        state = ChunkState.CHUNK_MESSAGE_HEADER_1;
                        break;
                    case 0x80:
                        state = ChunkState.CHUNK_MESSAGE_HEADER_2;
                        break;
                    case 0xC0:
                        state = currentStream.extendedTimestamp ? ChunkState.EXTENDED_TIMESTAMP : ChunkState.CHUNK_CONTENT;
                        break;
                    }

                    available -= 2;
                    offset += 2;
                    break;

                case CHUNK_BASIC_HEADER_3:

                    if (available < 3) {
                        bytesNeeded = 3;
                        return offset - startingOffset; 
                    }

                    // In the three-byte form the id is the second and third bytes, little-endian,
                    // plus 64, so 0x10 0x01 gives 16 + 256 + 64 = 336.
                    chunkStreamId = (data[offset + 1] & 0xFF) + ((data[offset + 2] & 0xFF) << 8) + 64;

                    currentStream = (Packet)readStreams.get(chunkStreamId);
                    if (currentStream == null) {
                        currentStream = new Packet();
                        readStreams.put(chunkStreamId, currentStream);
                    }

                    switch (data[offset] & 0xC0) {
                    case 0:
                        state = ChunkState.CHUNK_MESSAGE_HEADER_0;
                        break;
                    case 0x40:
                        state = ChunkState.CHUNK_MESSAGE_HEADER_1;
                        break;
                    case 0x80:
                        state = ChunkState.CHUNK_MESSAGE_HEADER_2;
                        break;
                    case 0xC0:
                        state = currentStream.extendedTimestamp ? ChunkState.EXTENDED_TIMESTAMP : ChunkState.CHUNK_CONTENT;
                        break;
                    }

                    available -= 3;
                    offset += 3;
                    break;

                case CHUNK_MESSAGE_HEADER_0:

                    if (available < 11) {
                        bytesNeeded = 11;
                        return offset - startingOffset; 
                    }

                    // Type 0 fields are a 3-byte big-endian timestamp, a 3-byte length, a type id
                    // and a 4-byte little-endian message stream id. Java evaluates the offset++
                    // terms left to right, which moves offset past all 11 bytes, so afterwards
                    // only available is reduced.
                    currentStream.timestampDelta = ((data[offset++] & 0xFF) << 16) + ((data[offset++] & 0xFF) << 8) + (data[offset++] & 0xFF);
                    // A field of 0xFFFFFF sends parsing to EXTENDED_TIMESTAMP, which overwrites
                    // timestampDelta with the 4-byte value.
                    currentStream.extendedTimestamp = (currentStream.timestampDelta == 0xFFFFFF);
                    currentStream.messageLength = ((data[offset++] & 0xFF) << 16) + ((data[offset++] & 0xFF) << 8) + (data[offset++] & 0xFF);
                    currentStream.messageTypeId = data[offset++] & 0xFF;
                    currentStream.streamId = (data[offset++] & 0xFF) + ((data[offset++] & 0xFF) << 8) + ((data[offset++] & 0xFF) << 16) + ((data[offset++] & 0xFF) << 24);
                    // A type 0 timestamp is absolute: zeroing here and adding timestampDelta on
                    // the message's first chunk leaves timestamp equal to it. In the middle of a
                    // message both steps are skipped, so the message keeps its time.
                    if (currentStream.bytesRead == 0) {
                        currentStream.timestamp = 0;
                    }

                    available -= 11;
                    state = currentStream.extendedTimestamp ? ChunkState.EXTENDED_TIMESTAMP : ChunkState.CHUNK_CONTENT;
                    break;

                case CHUNK_MESSAGE_HEADER_1:

                    if (available < 7) {
                        bytesNeeded = 7;
                        return offset - startingOffset; 
                    }

                    // Type 1 keeps the previous message stream id, and its timestamp is a delta
                    // from the last message.
                    currentStream.timestampDelta = ((data[offset++] & 0xFF) << 16) + ((data[offset++] & 0xFF) << 8) + (data[offset++] & 0xFF);
                    currentStream.extendedTimestamp = (currentStream.timestampDelta == 0xFFFFFF);
                    currentStream.messageLength = ((data[offset++] & 0xFF) << 16) + ((data[offset++] & 0xFF) << 8) + (data[offset++] & 0xFF);
                    currentStream.messageTypeId = data[offset++] & 0xFF;

                    available -= 7;
                    state = currentStream.extendedTimestamp ? ChunkState.EXTENDED_TIMESTAMP : ChunkState.CHUNK_CONTENT;
                    break;

                case CHUNK_MESSAGE_HEADER_2:

                    if (available < 3) {
                        bytesNeeded = 3;
                        return offset - startingOffset; 
                    }

                    // Type 2 keeps the length, type id and stream id, and only replaces the delta.
                    currentStream.timestampDelta = ((data[offset++] & 0xFF) << 16) + ((data[offset++] & 0xFF) << 8) + (data[offset++] & 0xFF);
                    currentStream.extendedTimestamp = (currentStream.timestampDelta == 0xFFFFFF);

                    available -= 3;
                    state = currentStream.extendedTimestamp ? ChunkState.EXTENDED_TIMESTAMP : ChunkState.CHUNK_CONTENT;
                    break;

                case EXTENDED_TIMESTAMP:

                    if (available < 4) {
                        bytesNeeded = 4;
                        return offset - startingOffset; 
                    }

                    // The 32-bit big-endian value replaces the 3-byte field, as a delta or as the
                    // absolute time after a type 0 header.
                    currentStream.timestampDelta = ((data[offset++] & 0xFF) << 24) + ((data[offset++] & 0xFF) << 16) + ((data[offset++] & 0xFF) << 8) + (data[offset++] & 0xFF);

                    available -= 4;
                    state = ChunkState.CHUNK_CONTENT;
                    break;

                case CHUNK_CONTENT:

                    // A chunk carries at most readChunkSize bytes of the message, fewer for its
                    // last piece; for example, length 300 at size 128 gives 128, 128 and 44. A
                    // zero-length message completes at once with no payload.
                    int remaining = currentStream.messageLength - currentStream.bytesRead;
                    int currentChunkSize = Math.min(remaining, readChunkSize);

                    if (available < currentChunkSize) {
                        bytesNeeded = currentChunkSize;
                        return offset - startingOffset; 
                    }

                    // The delta is added once per message, on its first chunk, so a type 3 header
                    // that starts a new message repeats the last delta. For example, 1000 from
                    // type 0, then a type 2 delta of 40, gives 1040, and a following type 3
                    // message gives 1080.
                    if (currentStream.bytesRead == 0) {
                        currentStream.timestamp += currentStream.timestampDelta;
                    }
                    // The buffer grows only to fit what has arrived, never past messageLength, and
                    // keeps the bytes already read. It stays with this chunk stream for later
                    // messages.
                    currentStream.data = ensureCapacity(currentStream.data, currentStream.bytesRead, currentStream.bytesRead + currentChunkSize, currentStream.messageLength);

                    System.arraycopy(data, offset, currentStream.data, currentStream.bytesRead, currentChunkSize);
                    currentStream.bytesRead += currentChunkSize;

                    // bytesRead returns to 0 before dispatch so that the next chunk on this stream
                    // starts a new message. The array handed on is the stream's buffer, and that
                    // next message overwrites it.
                    if (currentStream.bytesRead == currentStream.messageLength) {
                        currentStream.bytesRead = 0;

                        // Messages on chunk stream 2 are protocol control messages and are
                        // consumed here; none reaches onMessage, and unknown type ids are only
                        // logged.
                        if (chunkStreamId == 2) {

                            if (currentStream.streamId != 0) {
                                // A nonzero message stream id is only logged; the message is still
                                // handled.
                                System.out.println("Invalid message stream ID (" + currentStream.streamId + ") on message with chunk stream ID 2");
                            }

                            switch (currentStream.messageTypeId) {

                            case 1:
                                if (currentStream.messageLength != 4) {
                                    System.out.println("Invalid message length (" + currentStream.messageLength + ") on Set Chunk Size message");
                                    break;
                                }

                                // The new size applies to chunks after this one, since this
                                // chunk's size was already taken; zero or negative values are
                                // logged and ignored.
                                int chunkSize = ((currentStream.data[0] & 0xFF) << 24) + ((currentStream.data[1] & 0xFF) << 16) + 
                                        ((currentStream.data[2] & 0xFF) << 8) + (currentStream.data[3] & 0xFF); 
                                if (chunkSize <= 0) {
                                    System.out.println("Invalid chunk size (" + chunkSize + ") on Set Chunk Size message");
                                    break;
                                }

                                readChunkSize = chunkSize;
                                break;

                            case 2:
                                if (currentStream.messageLength != 4) {
                                    System.out.println("Invalid message length (" + currentStream.messageLength + ") on Abort Message message");
                                    break;
                                }

                                // This local shadows the field only inside the switch, and the
                                // field keeps the id being parsed. Zeroing bytesRead drops the
                                // named stream's partial message, so its next chunk starts a fresh
                                // one.
                                int chunkStreamId = ((currentStream.data[0] & 0xFF) << 24) + ((currentStream.data[1] & 0xFF) << 16) + 
                                        ((currentStream.data[2] & 0xFF) << 8) + (currentStream.data[3] & 0xFF); 
                                Packet packet = (Packet)readStreams.get(chunkStreamId);
                                if (packet != null) {
                                    packet.bytesRead = 0;
                                }
                                break;

                            case 3:
                                if (currentStream.messageLength != 4) {
                                    System.out.println("Invalid message length (" + currentStream.messageLength + ") on Acknowledgement message");
                                    break;
                                }

                                int sequence = ((currentStream.data[0] & 0xFF) << 24) + ((currentStream.data[1] & 0xFF) << 16) + 
                                        ((currentStream.data[2] & 0xFF) << 8) + (currentStream.data[3] & 0xFF); 
                                break;

                            case 4:
                                if (currentStream.messageLength < 2) {
                                    System.out.println("Invalid message length (" + currentStream.messageLength + ") on User Control message");
                                    break;
                                }

                                // The first two bytes are the big-endian event type; the rest is
                                // handed on as a range of the stream's buffer starting at 2.
                                int eventType = ((currentStream.data[0] & 0xFF) << 8) + (currentStream.data[1] & 0xFF); 
                                onUserControl(eventType, currentStream.data, 2, currentStream.messageLength - 2);
                                break;

                            case 5:
                                if (currentStream.messageLength != 4) {
                                    System.out.println("Invalid message length (" + currentStream.messageLength + ") on Window Acknowledgement Size message");
                                    break;
                                }

                                int windowAckSize = ((currentStream.data[0] & 0xFF) << 24) + ((currentStream.data[1] & 0xFF) << 16) + 
                                        ((currentStream.data[2] & 0xFF) << 8) + (currentStream.data[3] & 0xFF); 
                                break;

                            case 6:
                                if (currentStream.messageLength != 5) {
                                    System.out.println("Invalid message length (" + currentStream.messageLength + ") on Set Peer Bandwidth message");
                                    break;
                                }

                                int ackWindowSize = ((currentStream.data[0] & 0xFF) << 24) + ((currentStream.data[1] & 0xFF) << 16) + 
                                        ((currentStream.data[2] & 0xFF) << 8) + (currentStream.data[3] & 0xFF);
                                int limitType = currentStream.data[4] & 0xFF;

                                // A Set Peer Bandwidth message is answered by sending a Window
                                // Acknowledgement Size with the same value, so a reply is queued
                                // while input is still being parsed.
                                setWindowAckSize(ackWindowSize);
                                break;

                            default:
                                System.err.println("Unsupported message type ID (" + currentStream.messageTypeId + ") on message with chunk stream ID 2");
                                break;
                            }
                        }
                        else {
                            // Every other chunk stream is passed up whole, with timestamp
                            // accumulated from the deltas.
                            onMessage(chunkStreamId, currentStream.timestamp, currentStream.messageTypeId, currentStream.streamId, currentStream.data, 0, currentStream.messageLength);
                        }
                    }
                    // offset and available move past the payload only here, after dispatch, and
                    // the next byte is read as a new basic header.
                    offset += currentChunkSize;
                    available -= currentChunkSize;
                    state = ChunkState.CHUNK_BASIC_HEADER_1;
                    break;
                }
            }
        }
        // Reached only when available was below bytesNeeded on entry; the negative value tells the
        // caller how many bytes to gather before calling again.
        return -bytesNeeded;
    }

    /**
     * Returns buffer when it already holds needed bytes. Otherwise it makes a new array of at
     * least needed, doubling the old length when limit allows, and copies the first used bytes.
     * Example: length 256, needed 384 and limit 1000 give max(384, min(1000, 512)) = 512; a null
     * buffer gets exactly needed.
     */
    private static byte[] ensureCapacity(byte[] buffer, int used, int needed, int limit) {
        if ((buffer != null) && (needed <= buffer.length)) {
            return buffer;
        }
        int capacity = (buffer == null) ? needed : Math.max(needed, Math.min(limit, buffer.length * 2));
        byte[] grown = new byte[capacity];
        if (buffer != null) {
            System.arraycopy(buffer, 0, grown, 0, used);
        }
        return grown;
    }

    /**
     * Sends a single array as one slice through the slice form below.
     */
    protected void sendMessage(int chunkStreamId, int timestamp, int typeId, int streamId, byte[] data) {
        sendMessage(chunkStreamId, timestamp, typeId, streamId, new ByteSlice(data));
    }

    /**
     * Builds the whole message as one outQueue entry. It holds a first chunk with the shortest
     * header the stream's last header allows, then type 3 continuation chunks, each with at most
     * writeChunkSize payload bytes taken in order across the slices. Example: 300 bytes at chunk
     * size 128 give chunks of 128, 128 and 44. Ids outside 2 to 65599, the range the basic header
     * forms can encode, throw.
     */
    protected void sendMessage(int chunkStreamId, int timestamp, int typeId, int streamId, ByteSlice... data) {

        if ((chunkStreamId < 2) || (chunkStreamId > 65599)) {
            throw new IllegalArgumentException();
        }

        // get size of data

        int size = 0;
        for (ByteSlice slice : data) {
            size += slice.length;
        }

        // get size of basic header

        int basicHeaderSize = 1;
        // Ids up to 63 fit in the first byte, 64 to 319 need one more byte, and larger ids need
        // two more; for example, 400 takes 3 bytes.
        if (chunkStreamId > 0x3F) {
            basicHeaderSize = (chunkStreamId > 0x13F) ? 3 : 2;
        }

        // create chunk header

        Packet packet = (Packet)writeStreams.get(chunkStreamId);
        byte[] chunkHeader;
        // The first message on a chunk stream always gets a type 0 header with the absolute
        // timestamp, which is also stored as the delta.
        if (packet == null) {

            // create first chunk header for this message stream

            packet = new Packet();
            packet.timestamp = timestamp;
            packet.timestampDelta = timestamp;
            // Timestamps of 0xFFFFFF or more do not fit the 3-byte field, so they go in 4 extra
            // bytes after the header.
            packet.extendedTimestamp = timestamp >= 0xFFFFFF;
            packet.messageLength = size;
            packet.messageTypeId = typeId;
            packet.streamId = streamId;
            writeStreams.put(chunkStreamId, packet);

            if (packet.extendedTimestamp) {
                chunkHeader = new byte[basicHeaderSize + 15];
                chunkHeader[basicHeaderSize] = (byte)0xFF;
                chunkHeader[basicHeaderSize + 1] = (byte)0xFF;
                chunkHeader[basicHeaderSize + 2] = (byte)0xFF;
            }
            else {
                chunkHeader = new byte[basicHeaderSize + 11];
                chunkHeader[basicHeaderSize] = (byte)(timestamp >> 16);
                chunkHeader[basicHeaderSize + 1] = (byte)(timestamp >> 8);
                chunkHeader[basicHeaderSize + 2] = (byte)timestamp;
            }

            chunkHeader[basicHeaderSize + 3] = (byte)(size >> 16);
            chunkHeader[basicHeaderSize + 4] = (byte)(size >> 8);
            chunkHeader[basicHeaderSize + 5] = (byte)size;
            chunkHeader[basicHeaderSize + 6] = (byte)typeId;

            // The message stream id is written little-endian, unlike the other fields.
            chunkHeader[basicHeaderSize + 7] = (byte)streamId;
            chunkHeader[basicHeaderSize + 8] = (byte)(streamId >> 8);
            chunkHeader[basicHeaderSize + 9] = (byte)(streamId >> 16);
            chunkHeader[basicHeaderSize + 10] = (byte)(streamId >> 24);
        }
        else {

            // create different type of chunk header

            // on the same message stream?
            if (streamId == packet.streamId) {
                // From here timestamp holds the delta from the last message on this chunk stream.
                // That is what type 1, 2 and 3 headers, their extended fields and the continuation
                // chunks carry.
                timestamp -= packet.timestamp;

                // same type as last message and same length?
                if ((typeId == packet.messageTypeId) && (size == packet.messageLength)) {

                    // same time gap as last message?
                    if (timestamp == packet.timestampDelta) {
                        // Same stream, type, length and delta give a type 3 header, since the
                        // receiver adds the stored delta again by itself.
                        packet.timestamp += timestamp;

                        chunkHeader = new byte[packet.extendedTimestamp ? (basicHeaderSize + 4) : basicHeaderSize];
                        chunkHeader[0] = (byte)0xC0;
                    }
                    else    {
                        // Only the delta differs, so a type 2 header carries the new delta.
                        packet.timestamp += timestamp;
                        packet.timestampDelta = timestamp;
                        packet.extendedTimestamp = timestamp >= 0xFFFFFF;

                        chunkHeader = new byte[packet.extendedTimestamp ? (basicHeaderSize + 7) : (basicHeaderSize + 3)];
                        chunkHeader[0] = (byte)0x80;
                    }
                }
                else {
                    // Type or length differ, so a type 1 header carries the delta, length and type
                    // id, and the message stream id is inherited.
                    packet.timestamp += timestamp;
                    packet.timestampDelta = timestamp;
                    packet.extendedTimestamp = timestamp >= 0xFFFFFF;
                    packet.messageLength = size;
                    packet.messageTypeId = typeId;

                    chunkHeader = new byte[packet.extendedTimestamp ? (basicHeaderSize + 11) : (basicHeaderSize + 7)];
                    chunkHeader[0] = (byte)0x40;
                    chunkHeader[basicHeaderSize + 3] = (byte)(size >> 16);
                    chunkHeader[basicHeaderSize + 4] = (byte)(size >> 8);
                    chunkHeader[basicHeaderSize + 5] = (byte)size;
                    chunkHeader[basicHeaderSize + 6] = (byte)typeId;
                }
            }
            else {
                // A different message stream needs a full type 0 header with the absolute
                // timestamp; on this path timestamp was never turned into a delta.
                packet.timestamp = timestamp;
                packet.timestampDelta = timestamp;
                packet.extendedTimestamp = timestamp >= 0xFFFFFF;
                packet.messageLength = size;
                packet.messageTypeId = typeId;
                packet.streamId = streamId;

                chunkHeader = new byte[packet.extendedTimestamp ? (basicHeaderSize + 15) : (basicHeaderSize + 11)];
                chunkHeader[basicHeaderSize + 3] = (byte)(size >> 16);
                chunkHeader[basicHeaderSize + 4] = (byte)(size >> 8);
                chunkHeader[basicHeaderSize + 5] = (byte)size;
                chunkHeader[basicHeaderSize + 6] = (byte)typeId;

                chunkHeader[basicHeaderSize + 7] = (byte)streamId;
                chunkHeader[basicHeaderSize + 8] = (byte)(streamId >> 8);
                chunkHeader[basicHeaderSize + 9] = (byte)(streamId >> 16);
                chunkHeader[basicHeaderSize + 10] = (byte)(streamId >> 24);
            }
        }

        // The length checks tell header types apart. With an extended timestamp, a header of 8 or
        // more bytes has a 3-byte timestamp field to mark with 0xFFFFFF, while a type 3 header of
        // basic size plus 4 is at most 7. Without one, a length of 4 or more means the field
        // exists; for example, a type 2 header with a 1-byte basic header is exactly 4.
        if (packet.extendedTimestamp) {
            if (chunkHeader.length >= 8) {
                chunkHeader[basicHeaderSize] = (byte)0xFF;
                chunkHeader[basicHeaderSize + 1] = (byte)0xFF;
                chunkHeader[basicHeaderSize + 2] = (byte)0xFF;
            }
            chunkHeader[chunkHeader.length - 4] = (byte)(timestamp >> 24);
            chunkHeader[chunkHeader.length - 3] = (byte)(timestamp >> 16);
            chunkHeader[chunkHeader.length - 2] = (byte)(timestamp >> 8);
            chunkHeader[chunkHeader.length - 1] = (byte)timestamp;
        }
        else {
            if (chunkHeader.length >= 4) {
                chunkHeader[basicHeaderSize] = (byte)(timestamp >> 16);
                chunkHeader[basicHeaderSize + 1] = (byte)(timestamp >> 8);
                chunkHeader[basicHeaderSize + 2] = (byte)timestamp;
            }
        }

        // Byte 0 already holds the format bits, so the id is added into its low six bits. For the
        // longer forms those bits stay 0 for two bytes or become 1 for three, and the id minus 64
        // follows little-endian: 400 gives 80 then 1.
        if (chunkStreamId <= 0x3F) {
            chunkHeader[0] += chunkStreamId;
        }
        else {
            chunkHeader[1] = (byte)(chunkStreamId - 64);
            if (chunkStreamId > 0x13F) {
                chunkHeader[0] += 1;
                chunkHeader[2] = (byte)((chunkStreamId - 64) >> 8);
            }
        }

        // index and offset track the position across the data slices and carry over from the first
        // chunk into the continuation loop.
        int index = 0;
        int offset = 0;

        // combine first chunk

        List combinedChunk = new ArrayList();
        int firstChunkSize = Math.min(size, writeChunkSize);
        int remaining = firstChunkSize;

        combinedChunk.add(new ByteSlice(chunkHeader));

        while (remaining > 0) {

            // A slice, or its unread tail, that ends within the current chunk is taken whole and
            // the walk moves on. Otherwise only the part that fits is taken, and offset records
            // where the next chunk resumes in that slice.
            if (remaining >= data[index].length - offset) {
                combinedChunk.add((offset == 0) ? data[index] : new ByteSlice(data[index].bytes, data[index].offset + offset, data[index].length - offset));
                remaining -= data[index].length - offset;
                offset = 0;
                ++index;
            }
            else {
                combinedChunk.add(new ByteSlice(data[index].bytes, data[index].offset + offset, remaining));
                offset += remaining;
                remaining = 0;
            }
        }

        // Continuation chunks share one type 3 header array. When the timestamp is extended, each
        // one repeats the same 4 bytes, which readChunks expects because the stream's extended
        // flag is set.
        if (size > firstChunkSize) {

            // add a chunks until done

            int sizeOfChunkHeader = basicHeaderSize;
            if (packet.extendedTimestamp) {
                sizeOfChunkHeader += 4;
            }

            chunkHeader = new byte[sizeOfChunkHeader];

            if (packet.extendedTimestamp) {
                chunkHeader[basicHeaderSize] = (byte)(timestamp >> 24);
                chunkHeader[basicHeaderSize + 1] = (byte)(timestamp >> 16);
                chunkHeader[basicHeaderSize + 2] = (byte)(timestamp >> 8);
                chunkHeader[basicHeaderSize + 3] = (byte)timestamp;
            }

            // Uses the same basic header encoding as the first chunk, with the type 3 format bits;
            // 0xC1 marks the three-byte form.
            if (chunkStreamId <= 0x3F) {
                chunkHeader[0] = (byte)(0xC0 + chunkStreamId);
            }
            else if (chunkStreamId <= 0x13F) {
                chunkHeader[0] = (byte)0xC0;
                chunkHeader[1] = (byte)(chunkStreamId - 64);
            }
            else {
                chunkHeader[0] = (byte)0xC1;
                chunkHeader[1] = (byte)(chunkStreamId - 64);
                chunkHeader[2] = (byte)((chunkStreamId - 64) >> 8);
            }

            remaining = size - firstChunkSize;

            while (remaining > 0) {
                int chunkSize = Math.min(remaining, writeChunkSize);

                combinedChunk.add(new ByteSlice(chunkHeader));

                int innerRemaining = chunkSize;
                while (innerRemaining > 0) {
                    if (innerRemaining >= data[index].length - offset) {
                        combinedChunk.add((offset == 0) ? data[index] : new ByteSlice(data[index].bytes, data[index].offset + offset, data[index].length - offset));
                        innerRemaining -= data[index].length - offset;
                        offset = 0;
                        ++index;
                    }
                    else {
                        combinedChunk.add(new ByteSlice(data[index].bytes, data[index].offset + offset, innerRemaining));
                        offset += innerRemaining;
                        innerRemaining = 0;
                    }
                }

                remaining -= chunkSize;
            }
        }

        // send a combined chunk

        outQueue.offer((ByteSlice[])combinedChunk.toArray(new ByteSlice[combinedChunk.size()]));
        output.flush();
    }

    /**
     * Sends a message on chunk stream 2 with message stream 0 and timestamp 0, keeping the stored
     * Packet in step so later headers stay valid. Fixed offsets work because id 2 always has a
     * 1-byte basic header, and the zero timestamp and stream id bytes come from array zeroing. The
     * writeStreams entry for 2 is shared with sendUserControl and with sendMessage on chunk stream
     * 2.
     */
    private void sendProtocolMessage(int typeId, byte[] data) {

        int size = data.length;

        // create chunk header

        Packet packet = (Packet)writeStreams.get(2);
        byte[] chunkHeader;
        if (packet == null) {

            // create first chunk header for chunk stream 2

            packet = new Packet();
            packet.timestamp = 0;
            packet.timestampDelta = 0;
            packet.extendedTimestamp = false;
            packet.messageLength = size;
            packet.messageTypeId = typeId;
            packet.streamId = 0;
            writeStreams.put(2, packet);

            chunkHeader = new byte[12];
            chunkHeader[0] = 2;
            chunkHeader[4] = (byte)(size >> 16);
            chunkHeader[5] = (byte)(size >> 8);
            chunkHeader[6] = (byte)size;
            chunkHeader[7] = (byte)typeId;
        }
        else {
            if (packet.streamId == 0) {
                if ((typeId == packet.messageTypeId) && (size == packet.messageLength)) {
                    // A type 3 header would make the receiver add the last delta again. So if that
                    // delta was not zero, a type 2 header with a zero delta is sent instead and
                    // the stored delta becomes 0.
                    if ((packet.timestampDelta != 0) || (packet.extendedTimestamp)) {
                        packet.timestamp = 0;
                        packet.timestampDelta = 0;
                        packet.extendedTimestamp = false;

                        chunkHeader = new byte[4];
                        chunkHeader[0] = (byte)0x82;
                    }
                    else {
                        // write an abbreviated chunk header to reuse last message header

                        chunkHeader = new byte[] { (byte)0xC2 };
                    }
                }
                else {
                    // Type or length differ, so a type 1 header is sent with a zero delta.
                    packet.timestamp = 0;
                    packet.timestampDelta = 0;
                    packet.extendedTimestamp = false;
                    packet.messageLength = size;
                    packet.messageTypeId = typeId;

                    chunkHeader = new byte[8];
                    chunkHeader[0] = (byte)0x42;
                    chunkHeader[4] = (byte)(size >> 16);
                    chunkHeader[5] = (byte)(size >> 8);
                    chunkHeader[6] = (byte)size;
                    chunkHeader[7] = (byte)typeId;
                }
            }
            else {
                // The last message on chunk stream 2 used another message stream, so a full type 0
                // header resets the stream id to 0.
                packet.timestamp = 0;
                packet.timestampDelta = 0;
                packet.extendedTimestamp = false;
                packet.messageLength = size;
                packet.messageTypeId = typeId;
                packet.streamId = 0;

                chunkHeader = new byte[12];
                chunkHeader[0] = 2;
                chunkHeader[4] = (byte)(size >> 16);
                chunkHeader[5] = (byte)(size >> 8);
                chunkHeader[6] = (byte)size;
                chunkHeader[7] = (byte)typeId;
            }
        }

        // send chunk

        int remaining = Math.min(size, writeChunkSize);

        // The first chunk is its own entry with up to writeChunkSize bytes, and any rest follows
        // in further entries with a shared type 3 header; 300 bytes at 128 give entries of 128,
        // 128 and 44.
        outQueue.offer(new ByteSlice[] { new ByteSlice(chunkHeader), new ByteSlice(data, 0, remaining) });

        // send remaining chunks

        if (size > remaining) {
            // The loop steps past the previous chunk first, so it starts at the first chunk.
            int offset = 0;

            // add a message sub-chunk

            chunkHeader = new byte[] { (byte)0xC2 };

            // add chunks until done

            int left = size - remaining;

            while (left > 0) {
                offset += remaining;
                remaining = Math.min(left, writeChunkSize);

                outQueue.offer(new ByteSlice[] { new ByteSlice(chunkHeader), new ByteSlice(data, offset, remaining) });

                left -= remaining;
            }
        }

        output.flush();
    }

    /**
     * The Set Chunk Size message is queued while writeChunkSize still holds the old value, so it
     * is chunked the way the peer still reads; only later messages use the new size. The value is
     * not checked.
     */
    protected void setChunkSize(int chunkSize) {

        byte[] data = new byte[4];
        data[0] = (byte)(chunkSize >> 24);
        data[1] = (byte)(chunkSize >> 16);
        data[2] = (byte)(chunkSize >> 8);
        data[3] = (byte)chunkSize;

        sendProtocolMessage(1, data);

        writeChunkSize = chunkSize;
    }

    /**
     * Sends the size as a 4-byte big-endian type 5 message; no local state changes.
     */
    protected void setWindowAckSize(int windowAckSize) {

        byte[] data = new byte[4];
        data[0] = (byte)(windowAckSize >> 24);
        data[1] = (byte)(windowAckSize >> 16);
        data[2] = (byte)(windowAckSize >> 8);
        data[3] = (byte)windowAckSize;

        sendProtocolMessage(5, data);
    }

    /**
     * Sends the 4-byte size followed by the limit type byte as one 5-byte type 6 message; no local
     * state changes.
     */
    protected void setPeerBandwidth(int ackWindowSize, byte limitType) {

        byte[] data = new byte[5];
        data[0] = (byte)(ackWindowSize >> 24);
        data[1] = (byte)(ackWindowSize >> 16);
        data[2] = (byte)(ackWindowSize >> 8);
        data[3] = (byte)ackWindowSize;
        data[4] = limitType;

        sendProtocolMessage(6, data);
    }

    /**
     * Sends a type 4 message whose first two bytes, the event type, are written at the end of the
     * header array instead of into the payload. Every header here is therefore 2 bytes longer than
     * its sendProtocolMessage counterpart: 14, 10, 6 or 3. Header choice and Packet updates follow
     * the same rules as sendProtocolMessage on the shared chunk stream 2 entry.
     */
    protected void sendUserControl(int eventType, byte[] data) {

        int size = 2 + data.length;

        // create chunk header

        Packet packet = (Packet)writeStreams.get(2);
        byte[] chunkHeader;
        if (packet == null) {

            packet = new Packet();
            packet.timestamp = 0;
            packet.timestampDelta = 0;
            packet.extendedTimestamp = false;
            packet.messageLength = size;
            packet.messageTypeId = 4;
            packet.streamId = 0;
            writeStreams.put(2, packet);

            chunkHeader = new byte[14];
            chunkHeader[0] = 2;
            chunkHeader[4] = (byte)(size >> 16);
            chunkHeader[5] = (byte)(size >> 8);
            chunkHeader[6] = (byte)size;
            chunkHeader[7] = 4;
        }
        else {
            if (packet.streamId == 0) {
                if ((packet.messageTypeId == 4) && (size == packet.messageLength)) {
                    if ((packet.timestampDelta != 0) || (packet.extendedTimestamp)) {
                        packet.timestamp = 0;
                        packet.timestampDelta = 0;
                        packet.extendedTimestamp = false;

                        chunkHeader = new byte[6];
                        chunkHeader[0] = (byte)0x82;
                    }
                    else {
                        chunkHeader = new byte[3];
                        chunkHeader[0] = (byte)0xC2;
                    }
                }
                else {
                    packet.timestamp = 0;
                    packet.timestampDelta = 0;
                    packet.extendedTimestamp = false;
                    packet.messageLength = size;
                    packet.messageTypeId = 4;

                    chunkHeader = new byte[10];
                    chunkHeader[0] = (byte)0x42;
                    chunkHeader[4] = (byte)(size >> 16);
                    chunkHeader[5] = (byte)(size >> 8);
                    chunkHeader[6] = (byte)size;
                    chunkHeader[7] = 4;
                }
            }
            else {
                packet.timestamp = 0;
                packet.timestampDelta = 0;
                packet.extendedTimestamp = false;
                packet.messageLength = size;
                packet.messageTypeId = 4;
                packet.streamId = 0;

                chunkHeader = new byte[14];
                chunkHeader[0] = 2;
                chunkHeader[4] = (byte)(size >> 16);
                chunkHeader[5] = (byte)(size >> 8);
                chunkHeader[6] = (byte)size;
                chunkHeader[7] = 4;
            }
        }

        // The event type goes big-endian into the last two header bytes, which sit directly before
        // the data slice.
        chunkHeader[chunkHeader.length - 2] = (byte)(eventType >> 8);
        chunkHeader[chunkHeader.length - 1] = (byte)eventType;

        // send sub-chunk

        int remaining = Math.min(size, writeChunkSize);
        // Where the first chunk would start in data, had its 2 event type bytes been in data; the
        // loop below steps past the previous chunk first.
        int offset = -2;

        // The first chunk's payload is the two event bytes plus remaining minus 2 bytes of data; 4
        // data bytes give size 6 and one 4-byte slice.
        outQueue.offer(new ByteSlice[] { new ByteSlice(chunkHeader), new ByteSlice(data, 0, remaining - 2) });

        // send remaining sub-chunks

        if (size > remaining) {

            // add a message sub-chunk

            chunkHeader = new byte[] { (byte)0xC2 };

            // add chunks until done

            int left = size - remaining;

            // Example: 200 data bytes at chunk size 128 give size 202. The first chunk takes 126
            // data bytes, then offset becomes -2 + 128 = 126 and the next chunk takes the last 74.
            while (left > 0) {
                offset += remaining;
                remaining = Math.min(left, writeChunkSize);

                outQueue.offer(new ByteSlice[] { new ByteSlice(chunkHeader), new ByteSlice(data, offset, remaining) });

                left -= remaining;
            }
        }

        output.flush();
    }

    /**
     * Called once, when the peer's final handshake block has been consumed; client is true when
     * this side started the handshake.
     */
    protected abstract void onHandshakeSent(boolean client);
    /**
     * data is the reusable buffer of chunk stream 2 and position is always 2; later messages on
     * that stream overwrite it.
     */
    protected abstract void onUserControl(int eventType, byte[] data, int position, int length);
    /**
     * Receives whole messages from chunk streams other than 2, with position 0 and length equal to
     * the message length. data is the chunk stream's buffer, may be longer than length, and is
     * overwritten by the stream's next message.
     */
    protected abstract void onMessage(int chunkStreamId, int timestamp, int typeId, int streamId, byte[] data, int position, int length);
}
