package tls;

class ConnectionKey
{
	public final SignatureAlgorithm

                         version;

	public final HashAlgorithm

                         suite;
	private final int    hash;

	public ConnectionKey(
		SignatureAlgorithm version,
		HashAlgorithm suite)
	{
		this.version = version;
		this.suite = suite;
		hash = ((version.code & 0xff) << 8) +
				(suite.code & 0xff);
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
