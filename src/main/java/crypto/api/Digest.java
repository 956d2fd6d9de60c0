package crypto.api;

/**
 * Implementations accumulate input across update calls until digest is requested.
 */
public interface Digest
{
   // Resets the digest to its starting state, allowing it to be used for another message
   void reset();

   // Includes the given input to the hash whose value is to be computed
   void update(byte[] input, int index, int length);

   // Returns the hash of everything on the input so far
   byte[] digest();
}
