package codec;

import media.Event;
import pipeline.Step;

import config.EventRule;

/**
 * A rule that inserts a length-prefixing step when only the output format is length-prefixed.
 */
public class FilterFactory implements EventRule
{

	/**
	 * Single shared instance, since the constructor is private.
	 */
	public static final EventRule INSTANCE = new FilterFactory();

	@Override
	public Step convert( Event input, Event output, Step step )
	{
		// Throws ClassCastException if either event is not an AudioCodec.
		return wrap((AudioCodec)input, (AudioCodec)output, step);
	}

	private FilterFactory() {}
	
	@Override
	public Class eventType()
	{
		return AudioCodec.class;
	}

	public Step wrap(AudioCodec input, AudioCodec output, Step step)
    {
        // When both sides use the same framing, the given step is returned unchanged.
        if (input.lengthPrefixed != output.lengthPrefixed)
        {
            if(input.lengthPrefixed)
            {
            		step = null;
            }
            else
            {
            	// start-code delimited input must be rewritten with length prefixes
            	step = new ZeroRunEncoder(this,step);
            }
        }
        return step;
    }


}
