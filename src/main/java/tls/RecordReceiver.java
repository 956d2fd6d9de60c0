/*
 * Reader that turns a plaintext record into an encrypted one in place. The inner reader writes its
 * record 8 bytes further on. This method then moves the 3-byte header start back, writes the new
 * length and the sequence number as explicit nonce, builds the additional data and encrypts the
 * payload in place. Finally it queues the next request as selectNext does.
 */
package tls;

import pipeline.ReadRequest;
import pipeline.Reader;

class RecordReceiver implements Reader
{
	final RecordLayer
			layer;

	RecordReceiver(
		RecordLayer layer)
	{
		this.layer = layer;
	}

	@Override
	public void read(
		byte[] buffer,
		int offset,
		int length,
		ReadRequest request)
	{
		int
			start, sendingLength, clientPayLength, explicit;
	
		// the payload follows the 8-byte explicit nonce
		layer.inbound.reader.read(buffer, offset + 8, length - layer.headerSize, layer.inbound);
		
		// The record then spans 5 header bytes, nonce bytes at +5 to +12 and the payload at +13,
		// where the inner reader already put it, followed by the tag.
		request.offset   = layer.inbound.offset - 8;
		request.length   = layer.inbound.length + layer.headerSize;
	
		start 	 	  	 = request.offset;
		// Example with a 16-byte tag and an inner record of 5+100 bytes: request.length is 129,
		// sendingLength is 124 (8+100+16) and clientPayLength is 100.
		sendingLength    = request.length - 5;
		clientPayLength  = layer.inbound.length - 5;
		explicit    	 = layer.explicitLength;
		// In each ++start line the index is evaluated before the right side, so each copy takes
		// the byte 8 positions further on.
		buffer[start]  	 = buffer[start + 8];
		buffer[++start]  = buffer[start + 8];
		buffer[++start]  = buffer[start + 8];
		buffer[++start]  = (byte) (sendingLength >> 8);
		buffer[++start]  = (byte)  sendingLength;

		// Each sequence byte goes into the record, the nonce tail and the additional data, so all
		// three agree.
		buffer[++start]    = (byte)(layer.sequence >> 56 );
		layer.nonce[explicit++] = buffer[start];
		layer.additionalData[0]          = buffer[start];  
		 
		buffer[++start] =   (byte)(layer.sequence >> 48 );
		layer.nonce[explicit++] = buffer[start];
		layer.additionalData[1]          = buffer[start];	    
		  
		buffer[++start] =   (byte)(layer.sequence >> 40 );
		layer.nonce[explicit++] = buffer[start];
		layer.additionalData[2]          = buffer[start];   
		   
		buffer[++start] =   (byte)(layer.sequence >> 32 );
		layer.nonce[explicit++] = buffer[start];
		layer.additionalData[3]          = buffer[start];		  
		    
		buffer[++start] =   (byte)(layer.sequence >> 24 );
		layer.nonce[explicit++] = buffer[start];
		layer.additionalData[4]          = buffer[start];		 
		    
		buffer[++start] =   (byte)(layer.sequence >> 16 );
		layer.nonce[explicit++] = buffer[start];
		layer.additionalData[5]          = buffer[start];		
		    
		buffer[++start] =   (byte)(layer.sequence >> 8 );
		layer.nonce[explicit++] = buffer[start];
		layer.additionalData[6]          = buffer[start];
		    
		buffer[++start] =   (byte)(layer.sequence  );
		layer.nonce[explicit++] = buffer[start];
		layer.additionalData[7]          = buffer[start];
		// The sequence advances before encryption, so a failing encrypt still uses up the number.
		layer.sequence  		= layer.sequence + 1;
		start++;
				
		// start now points at the payload, so offsets -13 to -11 reach the three copied header
		// bytes.
		layer.additionalData[8]          = buffer[start - 13];
		layer.additionalData[9]          = buffer[start - 12];
		layer.additionalData[10]         = buffer[start - 11];  			
		layer.additionalData[11]      	= (byte) (clientPayLength >> 8);
		layer.additionalData[12]      	= (byte)  clientPayLength;
		
		int encryptedLength	    = layer.suite.encrypt (layer.key,  
														   layer.nonce,  
														   buffer, 	start, clientPayLength, 
														   layer.additionalData, 0,     layer.additionalData.length, 
														   buffer,	start);
		if (encryptedLength < 0)
		{
			throw new IllegalArgumentException();
		}				
								
		if (layer.pending)
		{
			System.out.println("THIS SHOULD NOT BE HAPPENING!!!");
		}
		else if (layer.inbound.nextLength > 0)
		{
			// next read is a handshake
			request.nextLength = layer.inbound.nextLength + layer.headerSize;
			request.source     = ((Envelope) layer.inbound.source).payload;
			// Unlike selectNext, queuing the next handshake here also takes over its
			// change-cipher-spec flag.
			layer.pending  	   = ((Envelope) layer.inbound.source).changeCipherSpec;
			request.reader     = layer.handshakeWriter;
		}
		else if (layer.outbound.nextLength > 0)
		{
			// next read is application data
			request.nextLength = layer.outbound.nextLength + layer.fullHeaderSize;
			request.source     = layer.outbound.source;
			request.reader     = layer.appDataWriter;
		}
		else
		{
			// nothing to do here...
			request.nextLength = 0;
		}
	}
}
