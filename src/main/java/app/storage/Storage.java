/*
 * Contract for keyed storage in which each call supplies the Encoder or Decoder that converts its
 * value, plus an explicit flush.
 */
package app.storage;

import util.misc.Factory;

import codec.Decoder;
import codec.Encoder;

public interface Storage
{
	void put(String key, Encoder encoder, Object value);

	void putAndMaybeFlush(String key, Encoder encoder, Object value, boolean flush);

	<T> T get(String key, Decoder decoder);

	<T> T getOrCompute(String key, Decoder decoder, Factory factory);

	<T> T getOrDefault(String key, Decoder decoder, T defaultValue);

	//--

	void flush();
}
