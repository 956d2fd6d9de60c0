/*
 * Supplies the hash step of the HMAC-based PRF from a MessageDigest held per thread; digest(data)
 * also resets it, so each call starts fresh.
 */
package app.mac.impl;

import app.mac.HmacPrf;
import java.security.MessageDigest;

public class DefaultHmacPrf extends HmacPrf {
    public static final HmacPrf INSTANCE = new DefaultHmacPrf();

    private final ThreadLocal<MessageDigest> digests = new DigestThreadLocal(this);

    private DefaultHmacPrf() { }

    @Override
    protected byte[] hash(final byte[] data) {
        return digests.get().digest(data);
    }
}
