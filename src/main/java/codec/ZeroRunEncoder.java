/*
 * A pipeline step that rewrites each frame in place, replacing every four-byte delimiter with the
 * length of the unit after it. It then passes the same buffer, offset and length to the downstream
 * step, and finish is forwarded unchanged.
 */
package codec;

import pipeline.Step;

class ZeroRunEncoder implements Step
{
	final FilterFactory owner;
	private final Step downstream;

	ZeroRunEncoder( FilterFactory owner, Step step )
	{
		this.owner = owner;
		this.downstream = step;
	}

	@Override
	public void writeKeyFrame( int frameId, long timestamp, byte[] b, int offset, int length )
	{
		prefixUnitLengths( b, offset, offset + length );
		downstream.writeKeyFrame( frameId, timestamp, b, offset, length );
	}

	// Overwrites each four-byte start code with the big-endian length of the unit that follows it.
	private void prefixUnitLengths( byte[] b, int offset, int end )
	{
		int inset;
		int write = offset;
		for(int i = offset + 4; i <= end - 4; i++ )
		{
			if( b[ i ] == 0 && b[ i + 1 ] == 0 && b[ i + 2 ] == 0 )
			{
				// The length counts the bytes between the end of the current four-byte slot and
				// the next delimiter; slot at 0 and zeros found at 10 give 10-0-4=6.
				inset = i - write - 4;
				b[ write ] = (byte)( inset >> 24 );
				b[ write + 1 ] = (byte)( inset >> 16 );
				b[ write + 2 ] = (byte)( inset >> 8 );
				write += 3;
				b[ write ] = (byte)( inset );
				// Moves i to the next delimiter's first byte, where b[i+3] is 1, so write points
				// at the slot for the next unit.
				while( i <= end - 4 )
				{
					if( b[ i + 3 ] == 1 )
						break;
					i++;
				}
				write = i;
			}
		}

		// The final unit runs to the frame end with no delimiter after it, so its length is
		// measured against end.
		inset = end - write - 4;
		b[ write ] = (byte)( inset >> 24 );
		b[ write + 1 ] = (byte)( inset >> 16 );
		b[ write + 2 ] = (byte)( inset >> 8 );
		write += 3;
		b[ write ] = (byte)( inset );
	}

    @Override
    public void writeDeltaFrame( int frameId, long timestamp, byte[] b, int offset, int length )
    {
        prefixUnitLengths( b, offset, offset + length );
        downstream.writeDeltaFrame( frameId, timestamp, b, offset, length );
    }

    @Override
    public void finish()
    {
        downstream.finish();
    }
}
