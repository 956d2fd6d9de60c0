/*
 * Key for a signature and hash algorithm pair. Both codes' low bytes are packed into one 16-bit
 * int at construction, and hashCode and equals use only that int, so keys with the same code pair
 * are equal.
 */
package tls;

class ConnectionKey
{
	public final SignatureAlgorithm

                         signatureAlgorithm;

	public final HashAlgorithm

                         hashAlgorithm;
	private final int    hash;

	public ConnectionKey(
		SignatureAlgorithm signatureAlgorithm,
		HashAlgorithm hashAlgorithm)
	{
		this.signatureAlgorithm = signatureAlgorithm;
		this.hashAlgorithm = hashAlgorithm;
		hash = ((signatureAlgorithm.code & 0xff) << 8) +
				(hashAlgorithm.code & 0xff);
	}

	@Override
	public int
		hashCode()
	{
		return hash;
	}

	@Override
	public boolean
		equals(Object obj)
	{
		boolean equal = true;
		if (this != obj)
		{
			if (!(obj instanceof ConnectionKey)) equal = false;
			else
			{
				ConnectionKey o = (ConnectionKey)obj;
				if (o.hash != hash) equal = false;
			}
		}
		return equal;
	}
}
