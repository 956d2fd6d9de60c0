/*
 * Walks an FlvReader one tag at a time, reading lazily so that hasNext can look ahead without
 * losing the tag next returns.
 */
package media.flv;

import java.util.Iterator;
import java.util.NoSuchElementException;

class TagIterator implements Iterator
{
	final FlvReader reader;
	/**
	 * Tag already read by hasNext but not yet returned; null when none is buffered.
	 */
	Tag             pending;

	TagIterator(FlvReader tagReader)
	{
		this.reader = tagReader;
		pending = null;
	}

	@Override
	public boolean hasNext()
	{
		if (pending == null)
			pending = reader.readTag();
		return pending != null;
	}

	public Tag takeNext()
	{
		if (pending == null)
			pending = reader.readTag();
		if (pending == null)
			throw new NoSuchElementException();
		Tag tag = pending;
		pending = null;
		return tag;
	}

	@Override
	public Object next()
	{
		return takeNext();
	}
}
