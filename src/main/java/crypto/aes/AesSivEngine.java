/*
 * Authenticated encryption with AES in a GCM-style layout. The hash subkey is AES of a zero block,
 * AES of the nonce with counter 1 masks the tag, and counter mode from counter 2 encrypts the
 * payload. computeTag builds the tag with gfMultiply as a GF(2^128) polynomial hash over the
 * additional data, the ciphertext and a block holding their bit lengths. Public methods are
 * synchronized because both Cipher objects are shared and re-initialised on every call, and
 * decryption checks the tag before producing any plaintext.
 */
package crypto.aes;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import crypto.aead.AeadCipher;

class AesSivEngine extends AeadCipher {
	/**
	 * Encrypting this all-zero block under the key yields the hash subkey.
	 */
	private static final byte[] ZERO_BLOCK = new byte[16];
	private final Cipher ecbCipher;
	private final Cipher ctrCipher;
	private final SecretKeySpec keySpec;
	/**
	 * Suppliers of scratch buffers: counter block, hash subkey and tag mask (16 bytes each), plus
	 * four accumulator words.
	 */
	private final ThreadLocal counterBlocks;
	private final ThreadLocal subkeys;
	private final ThreadLocal tagBlocks;
	private final ThreadLocal workWords;
	
	public AesSivEngine(int keyLength) {
		// Fixes 12-byte nonces and a 16-byte tag; the key length comes from the subclass.
		super(keyLength, -15L, 536870911L, 12, 12, 16);
		
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
		} catch (Exception e) { }
		// Null if getInstance threw; later calls then fail inside their try blocks and report
		// failure.
		ecbCipher = cipher;
		
		try {
			cipher = Cipher.getInstance("AES/CTR/NoPadding");
		} catch (Exception e) { }
		ctrCipher = cipher;
		
		keySpec = null;
		counterBlocks = new CounterBlockLocal(this);
		subkeys = new SubkeyLocal(this);
		tagBlocks = new TagBlockLocal(this);
		workWords = new WorkWordsLocal(this);
	}
	
	// XORs up to 16 bytes of input into the accumulator and multiplies it by (h0..h3) in GF(2^128)
	private void gfMultiply(int[] work, byte[] input, int inPos, int inLength, int h0, int h1, int h2, int h3) {
		// work holds the running 128-bit accumulator as four big-endian words; it is read here and
		// overwritten with the product at the end.
		int x0 = work[0];
		int x1 = work[1];
		int x2 = work[2];
		int x3 = work[3];
			
		// Bytes past inLength are never read, so a short final block is zero-padded: inLength 5
		// fills x0 with bytes 0 to 3 and only the top byte of x1. Values above 16 act as 16, which
		// lets computeTag pass the remaining byte count.
		if (inLength > 0) x0 ^= (input[inPos++]&0xFF)<<24;
		if (inLength > 1) x0 ^= (input[inPos++]&0xFF)<<16;
		if (inLength > 2) x0 ^= (input[inPos++]&0xFF)<<8;
		if (inLength > 3) x0 ^= (input[inPos++]&0xFF);

		if (inLength > 4) x1 ^= (input[inPos++]&0xFF)<<24;
		if (inLength > 5) x1 ^= (input[inPos++]&0xFF)<<16;
		if (inLength > 6) x1 ^= (input[inPos++]&0xFF)<<8;
		if (inLength > 7) x1 ^= (input[inPos++]&0xFF);

		if (inLength > 8) x2 ^= (input[inPos++]&0xFF)<<24;
		if (inLength > 9) x2 ^= (input[inPos++]&0xFF)<<16;
		if (inLength > 10) x2 ^= (input[inPos++]&0xFF)<<8;
		if (inLength > 11) x2 ^= (input[inPos++]&0xFF);

		if (inLength > 12) x3 ^= (input[inPos++]&0xFF)<<24;
		if (inLength > 13) x3 ^= (input[inPos++]&0xFF)<<16;
		if (inLength > 14) x3 ^= (input[inPos++]&0xFF)<<8;
		if (inLength > 15) x3 ^= (input[inPos++]&0xFF);
		
		// Bitwise multiply, most significant bit of x first: each set bit adds the current
		// multiple of h into z, then h shifts right one bit across all four words.
		int carry, hcarry, z0 = 0, z1 = 0, z2 = 0, z3 = 0;
		for (int i = 0; i < 32; i++, x0 <<= 1) {
			if ((x0 & 0x80000000) != 0) {
				z0 ^= h0;
				z1 ^= h1;
				z2 ^= h2;
				z3 ^= h3;
			}
			// 11100001 00000000 00000000 00000000
			hcarry = -520093696 * (h3 & 1);
			// carry is taken before h2 changes, because h3's new top bit must come from the old
			// h2.
			carry = h2<<31 | h3>>>1;
			h2 = h2>>>1 | h1<<31;
			h1 = h1>>>1 | h0<<31;
			h0 = h0>>>1 ^ hcarry;
			h3 = carry;
		}
		for (int i = 0; i < 32; i++, x1 <<= 1) {
			if ((x1 & 0x80000000) != 0) {
				z0 ^= h0;
				z1 ^= h1;
				z2 ^= h2;
				z3 ^= h3;
			}
			// 11100001 00000000 00000000 00000000
			hcarry = -520093696 * (h3 & 1);
			carry = h2<<31 | h3>>>1;
			h2 = h2>>>1 | h1<<31;
			h1 = h1>>>1 | h0<<31;
			h0 = h0>>>1 ^ hcarry;
			h3 = carry;
		}
		for (int i = 0; i < 32; i++, x2 <<= 1) {
			if ((x2 & 0x80000000) != 0) {
				z0 ^= h0;
				z1 ^= h1;
				z2 ^= h2;
				z3 ^= h3;
			}
			// 11100001 00000000 00000000 00000000
			hcarry = -520093696 * (h3 & 1);
			carry = h2<<31 | h3>>>1;
			h2 = h2>>>1 | h1<<31;
			h1 = h1>>>1 | h0<<31;
			h0 = h0>>>1 ^ hcarry;
			h3 = carry;
		}
		for (int i = 0; i < 32; i++, x3 <<= 1) {
			if ((x3 & 0x80000000) != 0) {
				z0 ^= h0;
				z1 ^= h1;
				z2 ^= h2;
				z3 ^= h3;
			}
			// 11100001 00000000 00000000 00000000
			hcarry = -520093696 * (h3 & 1);
			// In the last word h3 is updated first, so it still reads the old h2, just as the
			// carry does in the loops above.
			h3 = h3>>>1 | h2<<31;
			h2 = h2>>>1 | h1<<31;
			h1 = h1>>>1 | h0<<31;
			h0 = h0>>>1 ^ hcarry;
		}		

		work[0] = z0;
		work[1] = z1;
		work[2] = z2;
		work[3] = z3;
	}

	// Compares the computed tag with the tag stored in input, always examining every byte
	private static boolean tagMatches(byte[] computed, byte[] input, int tagPos) {
		// OR-ing every XOR difference avoids an early exit; computed.length, 16 here, sets how
		// many bytes are read from input at tagPos.
		int diff = 0;
		for (int k = 0; k < computed.length; k++)
			diff |= computed[k] ^ input[tagPos+k];
		return diff == 0;
	}

	// Hashes additional data, ciphertext and their bit lengths with the subkey and writes the tag, masked with tagBlock, to out
	private void computeTag(byte[] subkey, byte[] tagBlock, int[] work,
			byte[] addData, int addDataPos, int addDataLength, 
			byte[] encrypted, int encryptedPos, int encryptedLength,
			byte[] out, int outPos) {
		// Each message's hash starts from zero.
		Arrays.fill(work, 0);
			
		// Packs the subkey big-endian into four words for gfMultiply.
		int b0 = ((subkey[ 0]&0xFF)<<24) + ((subkey[ 1]&0xFF)<<16) + ((subkey[ 2]&0xFF)<<8) + (subkey[ 3]&0xFF);
		int b1 = ((subkey[ 4]&0xFF)<<24) + ((subkey[ 5]&0xFF)<<16) + ((subkey[ 6]&0xFF)<<8) + (subkey[ 7]&0xFF);
		int b2 = ((subkey[ 8]&0xFF)<<24) + ((subkey[ 9]&0xFF)<<16) + ((subkey[10]&0xFF)<<8) + (subkey[11]&0xFF);
		int b3 = ((subkey[12]&0xFF)<<24) + ((subkey[13]&0xFF)<<16) + ((subkey[14]&0xFF)<<8) + (subkey[15]&0xFF);
		// Passes the remaining count j, so a 20-byte input becomes a full block and then a 4-byte
		// zero-padded block; a zero length adds no block.
		for (int j = addDataLength; j > 0; j -= 16, addDataPos += 16)
			gfMultiply(work, addData, addDataPos, j, b0, b1, b2, b3);	
		for (int j = encryptedLength; j > 0; j -= 16, encryptedPos += 16)
			gfMultiply(work, encrypted, encryptedPos, j, b0, b1, b2, b3);
		
		// The subkey buffer is reused as the length block once its words are captured, so its
		// contents change. Each length is written as a 64-bit big-endian bit count: for
		// addDataLength 20, byte 6 is 0 and byte 7 is (byte)(20<<3) = 160.
		subkey[0] = 0;
		subkey[1] = 0;
		subkey[2] = 0;
		subkey[3] = (byte) (addDataLength>>29);
		subkey[4] = (byte) (addDataLength>>21);
		subkey[5] = (byte) (addDataLength>>13);
		subkey[6] = (byte) (addDataLength>>5);
		subkey[7] = (byte) (addDataLength<<3);
		subkey[8] = 0;
		subkey[9] = 0;
		subkey[10] = 0;
		subkey[11] = (byte) (encryptedLength>>29);
		subkey[12] = (byte) (encryptedLength>>21);
		subkey[13] = (byte) (encryptedLength>>13);
		subkey[14] = (byte) (encryptedLength>>5);
		subkey[15] = (byte) (encryptedLength<<3);
		gfMultiply(work, subkey, 0, 16, b0, b1, b2, b3);

		// Each accumulator byte is XORed with the matching tag-mask byte, writing 16 bytes from
		// outPos.
		out[outPos++] = (byte) (work[0]>>24 ^ tagBlock[0]);
		out[outPos++] = (byte) (work[0]>>16 ^ tagBlock[1]);
		out[outPos++] = (byte) (work[0]>>8 ^ tagBlock[2]);
		out[outPos++] = (byte) (work[0] ^ tagBlock[3]);
		out[outPos++] = (byte) (work[1]>>24 ^ tagBlock[4]);
		out[outPos++] = (byte) (work[1]>>16 ^ tagBlock[5]);
		out[outPos++] = (byte) (work[1]>>8 ^ tagBlock[6]);
		out[outPos++] = (byte) (work[1] ^ tagBlock[7]);
		out[outPos++] = (byte) (work[2]>>24 ^ tagBlock[8]);
		out[outPos++] = (byte) (work[2]>>16 ^ tagBlock[9]);
		out[outPos++] = (byte) (work[2]>>8 ^ tagBlock[10]);
		out[outPos++] = (byte) (work[2] ^ tagBlock[11]);
		out[outPos++] = (byte) (work[3]>>24 ^ tagBlock[12]);
		out[outPos++] = (byte) (work[3]>>16 ^ tagBlock[13]);
		out[outPos++] = (byte) (work[3]>>8 ^ tagBlock[14]);
		out[outPos++] = (byte) (work[3] ^ tagBlock[15]);
	}

	@Override
	public synchronized byte[] doEncrypt(byte[] key, byte[] nonce, 
			byte[] in, int inPos, int inLength, 
			byte[] addData, int addDataPos, int addDataLength) {
		// Each get returns new zeroed arrays, so calls share no scratch state.
		final byte[] counterBlock = (byte[]) counterBlocks.get();
		final byte[] subkey = (byte[]) subkeys.get();
		final byte[] tagBlock = (byte[]) tagBlocks.get();
		final int[] work = (int[]) workWords.get();
		
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		// A 12-byte nonce fills bytes 0 to 11; bytes 12 to 15 act as a big-endian counter set
		// below.
		System.arraycopy(nonce, 0, counterBlock, 0, nonce.length);
		counterBlock[12] = 0;
		counterBlock[13] = 0;
		counterBlock[14] = 0;

		// Holds the ciphertext followed by the 16-byte tag.
		byte[] encrypted = new byte[inLength+tagLength];
		try {
			ecbCipher.init(Cipher.ENCRYPT_MODE, keySpec);
			ecbCipher.doFinal(ZERO_BLOCK, 0, ZERO_BLOCK.length, subkey, 0);

			// Counter 1 produces only the tag mask, so the payload keystream begins at counter 2.
			counterBlock[15] = 1;
			ecbCipher.init(Cipher.ENCRYPT_MODE, keySpec);
			ecbCipher.doFinal(counterBlock, 0, counterBlock.length, tagBlock, 0);
			
			counterBlock[15] = 2;
			ctrCipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(counterBlock));
			ctrCipher.doFinal(in, inPos, inLength, encrypted, 0);
			
			// Hashes the ciphertext just written and appends the tag at offset inLength.
			computeTag(subkey, tagBlock, work, addData, addDataPos, addDataLength, encrypted, 0, inLength, encrypted, inLength);
		} catch (Exception e) { encrypted = null; };

		// Null reports a failure in any step inside the try.
		return encrypted;
	}
	
	/**
	 * Writes ciphertext and tag straight into out, with no intermediate array. out needs
	 * inLength+16 bytes from outPos, and computeTag reads the ciphertext back from out.
	 */
	@Override
	public synchronized int encrypt(byte[] key, 
			byte[] nonce, byte[] in, int inPos, int inLength, 
			byte[] addData, int addDataPos, int addDataLength, byte[] out, int outPos) {
		final byte[] counterBlock = (byte[]) counterBlocks.get();
		final byte[] subkey = (byte[]) subkeys.get();
		final byte[] tagBlock = (byte[]) tagBlocks.get();
		final int[] work = (int[]) workWords.get();
		
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		System.arraycopy(nonce, 0, counterBlock, 0, nonce.length);
		counterBlock[12] = 0;
		counterBlock[13] = 0;
		counterBlock[14] = 0;

		int length;
		try {
			ecbCipher.init(Cipher.ENCRYPT_MODE, keySpec);
			ecbCipher.doFinal(ZERO_BLOCK, 0, ZERO_BLOCK.length, subkey, 0);

			counterBlock[15] = 1;
			ecbCipher.init(Cipher.ENCRYPT_MODE, keySpec);
			ecbCipher.doFinal(counterBlock, 0, counterBlock.length, tagBlock, 0);
			
			counterBlock[15] = 2;
			ctrCipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(counterBlock));
			ctrCipher.doFinal(in, inPos, inLength, out, outPos);
			
			computeTag(subkey, tagBlock, work, addData, addDataPos, addDataLength, out, outPos, inLength, out, outPos+inLength);
			// Ciphertext plus tag size; on failure the stack trace is printed and -1 returned.
			length = inLength+tagLength;
		} catch (Exception e) { e.printStackTrace(); length = -1; };
		
		return length;
	}
	
	@Override
	public synchronized byte[] doDecrypt(byte[] key, byte[] nonce, 
			byte[] in, int inPos, int inLength, 
			byte[] addData, int addDataPos, int addDataLength) {
		final byte[] counterBlock = (byte[]) counterBlocks.get();
		final byte[] subkey = (byte[]) subkeys.get();
		final byte[] tagBlock = (byte[]) tagBlocks.get();
		final int[] work = (int[]) workWords.get();
		
		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		System.arraycopy(nonce, 0, counterBlock, 0, nonce.length);
		counterBlock[12] = 0;
		counterBlock[13] = 0;
		counterBlock[14] = 0;
		
		// Input shorter than a tag cannot hold one, so it is refused with null before any cipher
		// work.
		if (inLength < tagLength) return null;
		byte[] decrypted = new byte[inLength-tagLength];
		try {
			ecbCipher.init(Cipher.ENCRYPT_MODE, keySpec);
			ecbCipher.doFinal(ZERO_BLOCK, 0, ZERO_BLOCK.length, subkey, 0);

			counterBlock[15] = 1;
			ecbCipher.init(Cipher.ENCRYPT_MODE, keySpec);
			ecbCipher.doFinal(counterBlock, 0, counterBlock.length, tagBlock, 0);

			byte[] computedTag = new byte[tagLength];
			// The tag covers the ciphertext, so it is recomputed over the first inLength-16 bytes
			// before anything is decrypted.
			computeTag(subkey, tagBlock, work, addData, addDataPos, addDataLength, in, inPos, inLength-tagLength, computedTag, 0);
			
			// On a mismatch null is returned and no plaintext is produced.
			if (!tagMatches(computedTag, in, inPos+inLength-tagLength))
				return null;
			
			// Uses the same counter start as encryption; in CTR mode both directions apply the
			// same keystream.
			counterBlock[15] = 2;
			ctrCipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(counterBlock));
			ctrCipher.doFinal(in, inPos, inLength-tagLength, decrypted, 0);
		} catch (Exception e) { decrypted = null; }; 
		
		return decrypted;
	}
	
	/**
	 * Buffer variant: plaintext goes to out at outPos and the result is the count doFinal reports,
	 * or -1 on tag mismatch or failure.
	 */
	@Override
	public synchronized int decrypt(byte[] key, byte[] nonce, 
			byte[] in, int inPos, int inLength, 
			byte[] addData, int addDataPos, int addDataLength, byte[] out, int outPos) {
		final byte[] counterBlock = (byte[]) counterBlocks.get();
		final byte[] subkey = (byte[]) subkeys.get();
		final byte[] tagBlock = (byte[]) tagBlocks.get();
		final int[] work = (int[]) workWords.get();

		SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
		System.arraycopy(nonce, 0, counterBlock, 0, nonce.length);
		counterBlock[12] = 0;
		counterBlock[13] = 0;
		counterBlock[14] = 0;
		
		int length;
		try {
			ecbCipher.init(Cipher.ENCRYPT_MODE, keySpec);
			ecbCipher.doFinal(ZERO_BLOCK, 0, ZERO_BLOCK.length, subkey, 0);

			counterBlock[15] = 1;
			ecbCipher.init(Cipher.ENCRYPT_MODE, keySpec);
			ecbCipher.doFinal(counterBlock, 0, counterBlock.length, tagBlock, 0);

			byte[] computedTag = new byte[tagLength];
			computeTag(subkey, tagBlock, work, addData, addDataPos, addDataLength, in, inPos, inLength-tagLength, computedTag, 0);
			
			if (!tagMatches(computedTag, in, inPos+inLength-tagLength))
				return -1;
			
			counterBlock[15] = 2;
			ctrCipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(counterBlock));
			length = ctrCipher.doFinal(in, inPos, inLength-tagLength, out, outPos);
		} catch (Exception e) { e.printStackTrace(); length = -1; };
		
		return length;
	}
	
}
