/*
 * Gives each thread its own SHA-256 MessageDigest, created on that thread's first get(), so
 * threads of DefaultHmacPrf never share one digest's running state.
 */
package app.mac.impl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The SHA-256 digest of one thread for {@link DefaultHmacPrf}.
 */
class DigestThreadLocal extends ThreadLocal<MessageDigest> {
    final DefaultHmacPrf owner;

    DigestThreadLocal(final DefaultHmacPrf owner) {
        this.owner = owner;
    }

    @Override
    protected MessageDigest initialValue() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (final NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this checked exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
