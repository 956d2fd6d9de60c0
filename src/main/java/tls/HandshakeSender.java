/*
 * Queues a handshake message on the shared RecordLayer and always starts its write at once. It
 * stores the inner reader and length in layer.inbound, records the envelope's cipher-spec flag in
 * layer.pending, and gives the payload to the output sink with headerSize extra bytes.
 */
package tls;

import pipeline.ReadableListener;
import pipeline.Reader;

class HandshakeSender implements ReadableListener
{
	final RecordLayer
			layer;

	@Override
	public void onReadable(
		Object source,
		Reader dataListener,
		int byteCount)
	{
		sendHandshake((Envelope) source, dataListener, byteCount);
	}

	HandshakeSender(
		RecordLayer layer)
	{
		this.layer = layer;
	}

	public void sendHandshake(
		Envelope source,
		Reader dataListener,
		int byteCount)
	{
		layer.inbound.reader     = dataListener;
		layer.inbound.nextLength = byteCount;
		layer.pending            = source.changeCipherSpec;
		layer.context.outputSink.onReadable(source.payload, 
							 layer.handshakeWriter,
						byteCount + layer.headerSize);
	}
}
