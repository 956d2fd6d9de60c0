package app.codec.varint;

import codec.DecoderFactory;

/**
 * Decoder factory for {@link LongEncoder}.
 */
class LongDecoderFactory implements DecoderFactory {

	/**
	 * @see codec.DecoderFactory#create()
	 */
	@Override
	public Object create() {
		// Each call returns a new decoder, which must be reset before feeding.
		return newDecoder();
	}

	/**
	 * Creates a new decoder.
	 */
	public LongDecoder newDecoder() {
		return new LongDecoder();
	}
}
