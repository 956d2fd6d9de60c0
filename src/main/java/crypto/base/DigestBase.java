package crypto.base;

import crypto.api.Digest;

public abstract class DigestBase implements Digest
{
   // Updates the digest with the given input and then immediately returns the digest
   public byte[] updateAndDigest(byte[] input, int index, int length)
   {
      // For BlockDigest, update throws after digest, so call this only on an unfinished digest.
      update(input, index, length);
      return digest();
   }

   // Resets the internal state, compresses an input byte array, and returns the digest
   public byte[] computeDigest(byte[] input)
   {
      // Resetting first discards earlier input; an empty array yields the hash of an empty
      // message.
      reset();
      return updateAndDigest(input, 0, input.length);
   }
}
