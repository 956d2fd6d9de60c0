/*
 * Names the stages of reading the RTMP handshake and each part of a chunk.
 */
package rtmp;

enum ChunkState {
    HANDSHAKE_0,
    HANDSHAKE_1,
    HANDSHAKE_2,
    CHUNK_BASIC_HEADER_1,
    CHUNK_BASIC_HEADER_2,
    CHUNK_BASIC_HEADER_3,
    CHUNK_MESSAGE_HEADER_0,
    CHUNK_MESSAGE_HEADER_1,
    CHUNK_MESSAGE_HEADER_2,
    EXTENDED_TIMESTAMP,
    CHUNK_CONTENT
}
