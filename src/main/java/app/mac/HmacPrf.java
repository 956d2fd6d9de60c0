package app.mac;

public abstract class HmacPrf {

    // PRF(secret, label, seed) = P_hash(secret, label + seed)
    // P_hash(secret, seed) = HMAC_hash(secret, A(1) + seed) +
    // HMAC_hash(secret, A(2) + seed) +
    // HMAC_hash(secret, A(3) + seed) + ...
    // where + indicates concatenation.
    // A(0) = seed, A(i) = HMAC_hash(secret, A(i-1))
    //
    public byte[] prf(final byte[] secret, final String label, final byte[] seed, final int length) {
        final byte[] rval;
        // Zero or negative lengths return an empty array without any hashing.
        if (length <= 0) {
            rval = new byte[0];
        }
        else {
            // Encoded with the platform default charset, then label and seed are joined into one
            // array.
            byte[] toBeHmacd = label.getBytes();
            {
                final byte[] labelAndSeed = new byte[toBeHmacd.length + seed.length];
                System.arraycopy(toBeHmacd, 0, labelAndSeed, 0, toBeHmacd.length);
                System.arraycopy(seed, 0, labelAndSeed, toBeHmacd.length, seed.length);
                toBeHmacd = labelAndSeed;
            }
            // This is A(1); the first output block is the HMAC of A(1) followed by label and seed.
            byte [] previousA = hmac(secret, toBeHmacd);
            {   // chained
                final byte[] aAndSeed = new byte[previousA.length + toBeHmacd.length];
                System.arraycopy(previousA, 0, aAndSeed, 0, previousA.length);
                System.arraycopy(toBeHmacd, 0, aAndSeed, previousA.length, toBeHmacd.length);
                toBeHmacd = aAndSeed;
            }
            byte[] aiRound = hmac(secret, toBeHmacd);
            // With a 32-byte hash and length 80, the blocks fill 32, 32 and then 16 bytes.
            if (length > aiRound.length) {
                rval = new byte[length];
                int done = aiRound.length;
                int todo = rval.length - done;
                System.arraycopy(aiRound, 0, rval, 0, done);
                while (true) {
                    previousA = hmac(secret, previousA);
                    // Overwrites the A prefix in place, which relies on every hmac result having
                    // the same length.
                    System.arraycopy(previousA, 0, toBeHmacd, 0, previousA.length);
                    aiRound = hmac(secret, toBeHmacd);
                    // Strictly greater, so a remainder that fits exactly goes through the final
                    // copy and ends the loop.
                    if (todo > aiRound.length) {
                        System.arraycopy(aiRound, 0, rval, done, aiRound.length);
                        done += aiRound.length;
                        todo -= aiRound.length;
                        continue;
                    }
                    System.arraycopy(aiRound, 0, rval, done, todo);
                    break;
                }
            }
            else {
                if (length == aiRound.length) {
                    rval = aiRound;
                }
                else {
                    rval = new byte[length];
                    System.arraycopy(aiRound, 0, rval, 0, length);
                }
            }
        }
        return rval;
    } // prf end

    // HMAC with a block size of 64
    protected byte[] hmac(final byte[] key, final byte[] data) {
        // If the key is larger than the block size, hash key to get new guaranteed smaller (hash size) key
        byte[] hmacKey = key;
        if (key.length > 64) {
            hmacKey = hash(key);
        }
        // inner is appended like "key xor ipad + message"
        byte[] inner = new byte[64 + data.length];
        int xo = 0;
        for(; xo < hmacKey.length; ++xo) {
            inner[xo] = (byte)(hmacKey[xo] ^ 0x36);
        }
        // Past the key the padding is zero, so each byte is the bare 0x36.
        for(; xo < 64; ++xo) {
            inner[xo] = 0x36;
        }
        // append hash r1 is hash of the inner, outer is appended like "key xor opad + r1"
        System.arraycopy(data, 0, inner, 64, data.length);
        byte[] innerHash = hash(inner);

        final byte[] outer = new byte[64 + innerHash.length];
        int xo2 = 0;
        for(; xo2 < hmacKey.length; ++xo2) {
            outer[xo2] = (byte)(hmacKey[xo2] ^ 0x5C);
        }
        for(; xo2 < 64; ++xo2) {
            outer[xo2] = 0x5C;
        }
        System.arraycopy(innerHash, 0, outer, 64, innerHash.length);
        // finally, outer is hashed again for output
        return hash(outer);
    }

    /**
     * Subclasses supply a hash with a 64-byte block, the size hmac pads to.
     */
    protected abstract byte[] hash(final byte[] data);
}
