/*
 * Encrypts one outgoing application-data record in place and picks what to send next. Plaintext is
 * read 13 bytes into the caller's space, a 5-byte header and an 8-byte explicit sequence go in
 * front, nonce and additional data take the same sequence, and the layer's suite encrypts with the
 * layer's key.
 */
package tls;

import pipeline.ReadRequest;
import pipeline.Reader;

class OutgoingRecordWriter implements Reader {

    final RecordLayer layer;

    OutgoingRecordWriter(RecordLayer layer)
    {
        this.layer = layer;
    }

    @Override
    public void read(byte[] buf, int off, int len, ReadRequest out)
    {
        // 13 is 5 header bytes plus 8 sequence bytes; the room offered shrinks by fullHeaderSize
        // so every byte added around the plaintext still fits in len.
        this.layer.outbound.reader.read(buf, off + 13, len - this.layer.fullHeaderSize, this.layer.outbound);
        out.offset = this.layer.outbound.offset - 13;
        out.length = this.layer.outbound.length + this.layer.fullHeaderSize;
        int position = out.offset;
        // The header length counts everything after the 5 header bytes.
        int length = out.length - 5;
        int payloadLength = this.layer.outbound.length;
        int pos = this.layer.explicitLength;

        buf[position++] = ContentType.APPLICATION_DATA.code;
        buf[position++] = ProtocolVersion.TLS_1_2.major;
        buf[position++] = ProtocolVersion.TLS_1_2.minor;
        buf[position++] = (byte) (length >> 8);
        buf[position++] = (byte) length;

        // 64-bit sequence number, written to the record, the nonce and the additional data
        this.layer.nonce[pos++] = this.layer.additionalData[0] = buf[position++] = (byte) (this.layer.sequence >> 56);
        this.layer.nonce[pos++] = this.layer.additionalData[1] = buf[position++] = (byte) (this.layer.sequence >> 48);
        this.layer.nonce[pos++] = this.layer.additionalData[2] = buf[position++] = (byte) (this.layer.sequence >> 40);
        this.layer.nonce[pos++] = this.layer.additionalData[3] = buf[position++] = (byte) (this.layer.sequence >> 32);
        this.layer.nonce[pos++] = this.layer.additionalData[4] = buf[position++] = (byte) (this.layer.sequence >> 24);
        this.layer.nonce[pos++] = this.layer.additionalData[5] = buf[position++] = (byte) (this.layer.sequence >> 16);
        this.layer.nonce[pos++] = this.layer.additionalData[6] = buf[position++] = (byte) (this.layer.sequence >> 8);
        // The postfix increment yields the old value, so all 8 bytes carry one number: sequence 0
        // writes eight zero bytes and leaves the field at 1.
        this.layer.nonce[pos++] = this.layer.additionalData[7] = buf[position++] = (byte) this.layer.sequence++;

        // record type, version and plaintext length
        this.layer.additionalData[8] = buf[(position - 13)];
        // After the 13 bytes written, position - 13 is the record's type byte and - 12, - 11 its
        // version bytes.
        this.layer.additionalData[9] = buf[(position - 12)];
        this.layer.additionalData[10] = buf[(position - 11)];
        // The additional data takes the plaintext length, not the record length: a 100-byte
        // payload gives 0x00, 0x64.
        this.layer.additionalData[11] = (byte) (payloadLength >> 8);
        this.layer.additionalData[12] = (byte) payloadLength;

        // Input and output share buf and position, so the ciphertext overwrites the plaintext; a
        // negative result aborts the record.
        if (this.layer.suite.encrypt(this.layer.key, this.layer.nonce, buf, position, payloadLength, this.layer.additionalData, 0, this.layer.additionalData.length, buf, position) < 0)
        {
            throw new IllegalArgumentException();
        }

        // Queued handshake records go before application data; their Envelope flag is kept in
        // layer.pending and they add headerSize rather than fullHeaderSize.
        if (this.layer.inbound.nextLength > 0)
        {
            out.nextLength = this.layer.inbound.nextLength + this.layer.headerSize;
            out.source = ((Envelope) this.layer.inbound.source).payload;
            this.layer.pending = ((Envelope) this.layer.inbound.source).changeCipherSpec;
            out.reader = this.layer.handshakeWriter;
        }
        else if (this.layer.outbound.nextLength > 0)
        {
            out.nextLength = this.layer.outbound.nextLength + this.layer.fullHeaderSize;
            out.source = this.layer.outbound.source;
            out.reader = this.layer.appDataWriter;
        }
        else
        {
            // Zero tells the caller nothing else is ready.
            out.nextLength = 0;
        }
    }
}
