/*
 * Unchecked exception for storage failures, optionally wrapping the underlying cause.
 */
package app.storage;

public class StorageException
	extends RuntimeException
{
	public StorageException()
	{
	}

	public StorageException(Throwable cause)
	{
		super(cause);
	}
}
