/*
 * Queues outbound application data on the shared RecordLayer by storing the source, inner reader
 * and length in layer.outbound, and starts the write at once only when no handshake write is
 * queued.
 */
package tls;

import pipeline.ReadableListener;
import pipeline.Reader;

class AppDataSender implements ReadableListener
{
	final RecordLayer
			layer;

	AppDataSender(
		RecordLayer layer)
	{
		this.layer = layer;
	}

	@Override
	public void onReadable(
		Object source,
		Reader dataListener,
		int byteCount)
	{
		layer.outbound.source     = source;
		layer.outbound.reader     = dataListener;
		layer.outbound.nextLength = byteCount;
						
		// Otherwise the request waits in layer.outbound until RecordReceiver or
		// RecordLayer.selectNext picks it after the handshake.
		if (layer.inbound.nextLength == 0)
			layer.context.outputSink.onReadable(source, layer.appDataWriter, layer.fullHeaderSize + byteCount);
	}
}
