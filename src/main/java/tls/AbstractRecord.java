/*
 * Base for record-processing stages that share a sequence counter and a fixed per-record byte
 * overhead, and own one Completion whose next handler and position are set through runAfter before
 * data arrives.
 */
package tls;

import pipeline.Completion;
import pipeline.DataCallback;
import pipeline.DelayedRunner;

abstract class AbstractRecord implements DataCallback, DelayedRunner
{
	protected final SequenceCounter
						sequence;
	public final int
						overhead;
	public final Completion
						packet;

	public AbstractRecord(
		SequenceCounter  sequence,
		int              overhead)
	{
		this.sequence = sequence;
		this .overhead  = overhead;
		this .packet    = new Completion();
	}

	@Override
	public void runAfter(
		DataCallback     dest,
		int              delay)
	{
		this.packet.position    = delay;
		this.packet.nextHandler = dest;
	}
}
