/*
 * Keeps the handshake transcript hash and derives secrets from it. The constructor resets the
 * digest and feeds it the first message, and update appends later ones in call order. deriveKeys
 * must run before clientFinished or serverFinished, because both PRF calls use masterSecret.
 */
package tls;

import app.digest.Digest;
import app.mac.HmacPrf;
import crypto.aead.AeadCipher;

class KeyMaterial
{
	public byte[]

                         masterSecret, clientWriteKey, serverWriteKey,
                         clientWriteIv, serverWriteIv;
	private final Digest

                         handshakeHash;
	private final HmacPrf

                         prf;
	private final AeadCipher

                         suiteParams;
	private final byte[]

                         clientRandom, serverRandom;

	public KeyMaterial(
		Digest handshakeHash,
		HmacPrf prf,
		AeadCipher suiteParams,
		byte[] clientRandom,
		byte[] serverRandom,
		byte[] initialData,
		int initialOffset,
		int initialLength)
	{
		this.handshakeHash = handshakeHash;
		this.prf = prf;
		this.suiteParams = suiteParams;
		this.clientRandom = clientRandom;
		this.serverRandom 	= serverRandom;
		
		handshakeHash.reset();
		handshakeHash.update(initialData, initialOffset, initialLength);
	}

	public void update(
		byte[] data,
		int offset,
		int length)
	{
		handshakeHash.update(data, offset, length);
	}

	/**
	 * The master secret is seeded with client random then server random. Key expansion reuses the
	 * same array with the order swapped, which the equal total length allows.
	 */
	public void deriveKeys(byte[] pms)
	{
		byte[] seed                       = new byte[clientRandom.length +
                                                     serverRandom.length];

		System.arraycopy(clientRandom, 0, seed, 0, clientRandom.length);
		System.arraycopy(serverRandom, 0, seed, clientRandom.length, serverRandom.length);
		masterSecret = prf.prf(pms, "master secret", seed, 48);
		
		int keyLen                      = suiteParams.keyLength;
		System.arraycopy(serverRandom, 0, seed, 0, serverRandom.length);
		System.arraycopy(clientRandom, 0, seed, serverRandom.length, clientRandom.length);
		
		// The block holds two keys and two 4-byte IVs. Example: with keyLength 16 it is 40 bytes,
		// split into client key 0–15, server key 16–31, client IV 32–35 and server IV 36–39.
		byte[] keyBlock                 = prf.prf(masterSecret,
                                                           "key expansion",
                                                           seed,
                                                           2 * keyLen + 8);
		clientWriteKey                 = new byte[keyLen];
      
		System.arraycopy(keyBlock, 0, clientWriteKey, 0, keyLen);
		serverWriteKey                  = new byte[keyLen];
		
		System.arraycopy(keyBlock, keyLen, serverWriteKey, 0, keyLen);
		clientWriteIv                   = new byte[4];
		
		System.arraycopy(keyBlock, 2 * keyLen, clientWriteIv, 0, 4);
		serverWriteIv                   = new byte[4];
		
		System.arraycopy(keyBlock, 2 * keyLen + 4, serverWriteIv, 0, 4);
					  
	}

	/**
	 * Returns 12 bytes over the digest taken at call time, so it covers exactly the messages
	 * passed to the constructor and update before the call.
	 */
	public byte[] clientFinished()
	{
		return prf.prf(masterSecret,
                        "client finished",
                            handshakeHash.currentDigest(),
                              12);
	}

	public byte[] serverFinished()
	{
		return prf.prf(masterSecret,
                             "server finished",
                           handshakeHash.currentDigest(),
                                    12);
	}
}
