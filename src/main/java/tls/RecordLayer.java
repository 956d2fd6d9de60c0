/*
 * Shared state for writing encrypted records: write key, a nonce whose tail carries the sequence
 * number, scratch additional data, and two pending requests. inbound holds handshake messages and
 * outbound holds application data. The sender classes fill these, and selectNext and
 * RecordReceiver pick the next one, always preferring a queued handshake.
 */
package tls;

import crypto.aead.AeadCipher;
import pipeline.ReadRequest;
import pipeline.ReadableListener;
import pipeline.Reader;

class RecordLayer
{
	public final ReadableListener
							handshakeSender, appDataSender;
	final Reader
							handshakeWriter, appDataWriter;
	final TlsConnection
							context;
	final AeadCipher
							suite;
	final byte[]

							nonce, key, additionalData;
	final int
							explicitLength, headerSize, fullHeaderSize;
	final ReadRequest
							inbound, outbound;
	long 
							sequence 	= 0;
	boolean 
							pending;
							
	public RecordLayer(
		TlsConnection context,
		AeadCipher suite,
		byte[] fixedNonce,
		byte[] key,
		ReadRequest inbound,
		ReadRequest outbound)
	{
		this.handshakeSender   = new HandshakeSender(this);
		this.handshakeWriter = new RecordReceiver (this);
		this.appDataSender       = new AppDataSender  (this);
		this.appDataWriter       = new OutgoingRecordWriter(this);
		this.context           = context;
		this.suite             = suite;
		this.nonce           = new byte[suite.minNonceLength];
		this.explicitLength    = fixedNonce.length;
		
		System.arraycopy(fixedNonce, 0, this.nonce, 0, this.explicitLength);
		
		// Only an 8-byte tail is accepted, because RecordReceiver writes exactly 8 sequence bytes
		// into the nonce and the record.
		int sequenceNumberLength = nonce.length - this.explicitLength;
		if(sequenceNumberLength != 8)
		{
			throw new IllegalArgumentException();
		}
		this.key                = key;
      
		this.additionalData             = new byte[13];

		// headerSize is what encryption adds to a handshake record that already has its 5-byte
		// header. fullHeaderSize adds those 5 for application data. Example: a 16-byte tag gives
		// 24 and 29.
		this.headerSize        = sequenceNumberLength +
								suite.tagLength;
		this.fullHeaderSize    = headerSize + 5;
		this.inbound           = inbound;
		this.outbound          = outbound;
	}

	public void selectNext(
		ReadRequest next)
	{
		if (inbound.nextLength > 0)
		{
			next.nextLength = inbound.nextLength + headerSize;
			next.source     = ((Envelope) inbound.source).payload;
			next.reader     = handshakeWriter;
		}
		else if (outbound.nextLength > 0)
		{
			next.nextLength = outbound.nextLength + fullHeaderSize;
			next.source     = outbound.source;
			next.reader     = appDataWriter;
		}
		else
		{
			next.nextLength = 0;
		}
	}
}
