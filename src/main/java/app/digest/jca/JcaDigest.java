package app.digest.jca;

import app.digest.Digest;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// Wrapper around the MessageDigest class to implement our Digest abstract class
class JcaDigest extends Digest {

    private final MessageDigest md;
    private final boolean checked;

    /**
     * Returns null instead of throwing when the provider lacks the algorithm, which lets it
     * initialise a static field.
     */
    static JcaDigest create(final String algorithm, final int blockSize) {
        JcaDigest rval = null;
        try {
            rval = new JcaDigest(MessageDigest.getInstance(algorithm), blockSize, true);
        }
        catch (final NoSuchAlgorithmException nsae) {
            // not available
        }
        return rval;
    }

    /**
     * Unlike create, lets NoSuchAlgorithmException reach the caller.
     */
    public JcaDigest(final String algorithm, final int blockSize) throws NoSuchAlgorithmException {
        this(MessageDigest.getInstance(algorithm), blockSize, false);
    }

    private JcaDigest(final MessageDigest md, final int blockSize, final boolean checked) {
        // MessageDigest reports only the digest length, so the block size has to be passed in.
        super(md.getDigestLength(), blockSize);
        this.md = md;
        this.checked = checked;
    }

    @Override
    public void reset() {
        md.reset();
    }


    /**
     * Does not clear result, so it can be used to combine multiple byte segments
     */
    @Override
    public void update(final byte[] bytes, int offset, int length) { md.update(bytes, offset, length); }

    // digests a copy, so the running state stays as it is
    @Override
    public byte[] currentDigest() {
        try {
            return ((MessageDigest)md.clone()).digest();
        }
        catch (final CloneNotSupportedException cnse) {
            // A provider digest that cannot be cloned makes currentDigest throw.
            throw new UnsupportedOperationException();
        }
    }
}
