/*
 * Holds all entries in one in-memory ordered store, filled lazily through readEntries on first
 * access and written back whole through writeEntries. Values are encoded into StorageValue bytes
 * on put and decoded on get with the caller's Decoder, which must consume every byte. Subclasses
 * supply only the reading and writing of the backing medium.
 */
package app.storage;

import util.misc.Factory;

import serial.DecodeStateException;
import serial.MapStorageInput;
import serial.StorageReader;

import collect.OrderedStore;

import store.StorageKey;
import store.StorageValue;

import codec.Decoder;
import codec.Encoder;

import java.io.OutputStream;

public abstract class AbstractStorage
	implements Storage
{
	private final OrderedStore entries; // values are stored as StorageValue

	/**
	 * Set before loading begins, so a clear run from a failed load does not start another load.
	 */
	private boolean loaded;

	protected AbstractStorage()
	{
		entries = new OrderedStore(
			StorageKey.TYPE,
			StorageValue.TYPE);
		loaded = false;
	}

	@Override
	public void put(String key, Encoder encoder, Object value)
	{
		if (!loaded)
			loadAll();

		StorageValue dst = new StorageValue();
		encoder.encode(value, dst);
		entries.put(new StorageKey(key), dst);

		// Each put rewrites the whole store, not just this entry.
		writeEntries(entries);
	}

	@Override
	public void putAndMaybeFlush(String key, Encoder encoder, Object value, boolean flush)
	{
		if (!loaded)
			loadAll();

		StorageValue dst = new StorageValue();
		encoder.encode(value, dst);
		entries.put(new StorageKey(key), dst);

		// Without flush the change stays in memory until a later put, flush or clear writes the
		// store.
		if (flush)
			writeEntries(entries);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T get(String key, Decoder decoder)
	{
		if (!loaded)
			loadAll();

		StorageValue rec = (StorageValue) entries.get(new StorageKey(key));

		if (rec == null)
			return null;

		// Decoders are reset because callers may reuse them; a feed that consumes fewer bytes than
		// the record holds is treated as corrupt data.
		decoder.reset();
		byte[] data = rec.toByteArray();
		if (decoder.feed(data, 0, data.length) != data.length)
			throw new DecodeStateException();
		return (T) decoder.result();

	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getOrCompute(String key, Decoder decoder, Factory factory)
	{
		if (!loaded)
			loadAll();

		StorageValue rec = (StorageValue) entries.get(new StorageKey(key));

		// The factory runs only on a miss, and its result is not stored.
		if (rec == null)
			return (T) factory.create();

		decoder.reset();
		byte[] data = rec.toByteArray();
		if (decoder.feed(data, 0, data.length) != data.length)
			throw new DecodeStateException();
		return (T) decoder.result();
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getOrDefault(String key, Decoder decoder, T defaultValue)
	{
		if (!loaded)
			loadAll();

		StorageValue rec = (StorageValue) entries.get(new StorageKey(key));

		if (rec == null)
			return defaultValue;

		decoder.reset();
		byte[] data = rec.toByteArray();
		if (decoder.feed(data, 0, data.length) != data.length)
			throw new DecodeStateException();
		return (T) decoder.result();
	}

	//--

	public void clear()
	{
		// Marking the store loaded lets a clear before first access drop persisted data without
		// reading it.
		loaded = true;
		entries.clear();
		writeEntries(entries);
	}

	@Override
	public void flush()
	{
		writeEntries(entries);
	}

	private void loadAll()
	{
		loaded = true;

		MapStorageInput mapInput = new MapStorageInput(entries);
		try
		{
			readEntries(mapInput);
			mapInput.close();
		}
		catch (Throwable ex)
		{
			// StorageException passes through unchanged and other failures are wrapped; only
			// DecodeStateException leads to clearing the store and writing it back empty.
			if (ex instanceof StorageException)
				throw (StorageException) ex;
			if (!(ex instanceof DecodeStateException))
				throw new StorageException(ex);
			System.err.println("WARNING: Invalid Storage Data (cleared)");
			clear();
		}
	}

	//--

	protected abstract void readEntries(StorageReader src);

	protected abstract void writeEntries(OrderedStore dst);
}
