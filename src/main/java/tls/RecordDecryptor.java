/*
 * Decrypts one inbound record in place and passes the plaintext on. onData builds the additional
 * data from the sequence number and plaintext length, copies the record's leading nonce bytes
 * after the fixed part, and decrypts. It then forwards the plaintext to the handler set by
 * runAfter, advances the shared sequence and points the incoming packet back at the connection's
 * current state.
 */
package tls;

import app.hexdump.HexDump;
import crypto.aead.AeadCipher;
import pipeline.Completion;

class RecordDecryptor extends AbstractRecord
{
	private final TlsConnection
						state;
	private final AeadCipher
						params;
	private final byte[]
						buffer, key;
	final byte[]
						additionalData;
	private final int
						nonceLength,
						ciphertextLength;

	public RecordDecryptor(
		TlsConnection    state,
		AeadCipher params,
		byte[]           nonce,
		byte[]           key,
		SequenceCounter  sequence)
	{
		// overhead is the per-record nonce bytes plus the tag. Example: a 12-byte nonce with 4
		// fixed bytes and a 16-byte tag give 8 + 16 = 24.
		super(sequence, params.minNonceLength - nonce.length + params.tagLength);
		this.state   = state;
		this.params  = params;
		this.buffer  = new byte[params.minNonceLength];
		this.nonceLength = nonce.length;
		System.arraycopy(nonce, 0, this.buffer, 0, nonceLength);
		// ciphertextLength counts the nonce bytes carried at the start of each record after the
		// fixed part, 8 in the example above.
		this.ciphertextLength = this.buffer.length - nonceLength;
		this.key     = key;
		this.additionalData = new byte[13];
	}

	@Override
	public void onData(
		Object handle,
		byte[] data,
		int offset,
		int length,
		Completion packet)
	{
		packet.byteCount  = length;
		additionalData[0] = (byte) 
							(  sequence.value >> 56     );
		additionalData[1] = (byte) 
							(  sequence.value >> 48     );
		additionalData[2] = (byte) 
							(  sequence.value >> 40     );
		additionalData[3] = (byte) 
							(  sequence.value >> 32     );
		additionalData[4] = (byte) 
							(  sequence.value >> 24     );
		additionalData[5] = (byte) 
							(  sequence.value >> 16     );
		additionalData[6] = (byte) 
							(  sequence.value >>  8     );
		additionalData[7] = (byte) 
							(  sequence.value      	  );

		// length - overhead is the plaintext length. With length 124 and overhead 24 it is 100.
		additionalData[11] = (byte) 
							((length - overhead) >>  8     );
		additionalData[12] = (byte) 
							((length - overhead))		 	  ;
						
		System.arraycopy (data, offset, buffer, nonceLength, ciphertextLength);
		int offsetCipher = offset + ciphertextLength;
		
		// Decryption starts after the record's nonce bytes and writes the plaintext over the
		// ciphertext at the same offset.
		int lengthByteReturned = params.decrypt(key, buffer, 
													  data,  offsetCipher,  length - ciphertextLength,
													  additionalData, 0,    13,
													   data,  offsetCipher);
		
		if (lengthByteReturned < 0)
		{
			System.out.println("[SSLStream]   Decrypting failed with these parameters:");
			System.out.println("[SSLStream]     Nonce:");
			HexDump.dump(buffer, "[SSLStream]       "); 
			System.out.println("[SSLStream]     Additional Data:");
			HexDump.dump(additionalData, "[SSLStream]       ");
			throw new IllegalArgumentException();
		}
		this.packet.nextHandler.onData(handle, data,  offsetCipher,  lengthByteReturned, this.packet);
		// The sequence advances only after a successful decrypt, because a failure throws above.
		sequence.value++;
		// Rearms the caller's packet for the next record, with position 5 as the record header
		// size that RecordLayer also adds.
		packet.nextHandler = state.currentState;
		packet.position = 5;
	}
}
