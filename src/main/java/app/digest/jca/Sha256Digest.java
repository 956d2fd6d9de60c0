/*
 * Fixes the JCA-backed digest to SHA-256 with a 64-byte block, as a shared instance or a throwing
 * constructor.
 */
package app.digest.jca;

import app.digest.Digest;
import java.security.NoSuchAlgorithmException;

public class Sha256Digest extends JcaDigest {
    // null if SHA-256 is not available
    public static final Digest instance = JcaDigest.create("SHA-256", 64);

    public Sha256Digest() throws NoSuchAlgorithmException {
        super("SHA-256", 64);
    }
}
