package tls;

import pipeline.ReadRequest;
import pipeline.Reader;

class OutgoingRecordWriter implements Reader {

    final RecordLayer connection;

    OutgoingRecordWriter(RecordLayer connection)
    {
        this.connection = connection;
    }

    @Override
    public void read(byte[] buf, int off, int len, ReadRequest out)
    {
        this.connection.outbound.reader.read(buf, off + 13, len - this.connection.fullHeaderSize, this.connection.outbound);
        out.offset = this.connection.outbound.offset - 13;
        out.length = this.connection.outbound.length + this.connection.fullHeaderSize;
        int position = out.offset;
        int length = out.length - 5;
        int payloadLength = this.connection.outbound.length;
        int pos = this.connection.explicitLength;

        buf[position++] = ContentType.APPLICATION_DATA.code;
        buf[position++] = ProtocolVersion.TLS_1_2.major;
        buf[position++] = ProtocolVersion.TLS_1_2.minor;
        buf[position++] = (byte) (length >> 8);
        buf[position++] = (byte) length;

        // 64-bit sequence number, written to the record, the nonce and the additional data
        this.connection.nonce[pos++] = this.connection.additionalData[0] = buf[position++] = (byte) (this.connection.sequence >> 56);
        this.connection.nonce[pos++] = this.connection.additionalData[1] = buf[position++] = (byte) (this.connection.sequence >> 48);
        this.connection.nonce[pos++] = this.connection.additionalData[2] = buf[position++] = (byte) (this.connection.sequence >> 40);
        this.connection.nonce[pos++] = this.connection.additionalData[3] = buf[position++] = (byte) (this.connection.sequence >> 32);
        this.connection.nonce[pos++] = this.connection.additionalData[4] = buf[position++] = (byte) (this.connection.sequence >> 24);
        this.connection.nonce[pos++] = this.connection.additionalData[5] = buf[position++] = (byte) (this.connection.sequence >> 16);
        this.connection.nonce[pos++] = this.connection.additionalData[6] = buf[position++] = (byte) (this.connection.sequence >> 8);
        this.connection.nonce[pos++] = this.connection.additionalData[7] = buf[position++] = (byte) this.connection.sequence++;

        // record type, version and plaintext length
        this.connection.additionalData[8] = buf[(position - 13)];
        this.connection.additionalData[9] = buf[(position - 12)];
        this.connection.additionalData[10] = buf[(position - 11)];
        this.connection.additionalData[11] = (byte) (payloadLength >> 8);
        this.connection.additionalData[12] = (byte) payloadLength;

        if (this.connection.suite.encrypt(this.connection.key, this.connection.nonce, buf, position, payloadLength, this.connection.additionalData, 0, this.connection.additionalData.length, buf, position) < 0)
        {
            throw new IllegalArgumentException();
        }

        if (this.connection.inbound.nextLength > 0)
        {
            out.nextLength = this.connection.inbound.nextLength + this.connection.headerSize;
            out.source = ((Envelope) this.connection.inbound.source).payload;
            this.connection.pending = ((Envelope) this.connection.inbound.source).flag;
            out.reader = this.connection.handshakeWriter;
        }
        else if (this.connection.outbound.nextLength > 0)
        {
            out.nextLength = this.connection.outbound.nextLength + this.connection.fullHeaderSize;
            out.source = this.connection.outbound.source;
            out.reader = this.connection.appDataWriter;
        }
        else
        {
            out.nextLength = 0;
        }
    }
}
