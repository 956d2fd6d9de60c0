package app.digest;

public abstract class Digest {
    public final int digestLength;
    public final int blockSize;

    public Digest(int digestLength, int blockSize) {
        this.digestLength = digestLength;
        this.blockSize = blockSize;
    }

    abstract public void reset();

    /**
     * Does not clear result, so it can be used to combine multiple byte segments
     */
    abstract public void update(final byte[] bytes, int offset, int length);

    /**
     * Returns the digest of the bytes passed to update since the last reset.
     */
    abstract public byte[] currentDigest();
}
