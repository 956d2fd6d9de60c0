/*
 * Abstract base for authenticated ciphers. Subclasses implement doEncrypt and doDecrypt, which
 * return a new array or null on failure. encrypt and decrypt copy that array into a caller buffer
 * and return its length, or -1 when the result is null. The six public fields record the key,
 * input, nonce and tag sizes a subclass passes to the constructor.
 */
package crypto.aead;

public abstract class AeadCipher {
	public final int keyLength;
	public final long minLength;
	public final long maxLength;
	public final int minNonceLength;
	public final int maxNonceLength;
	public final int tagLength;
	
	protected AeadCipher(int keyLength, long minLength, long maxLength, int minNonceLength, int maxNonceLength, int tagLength) {
		this.keyLength = keyLength;
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.minNonceLength = minNonceLength;
		this.maxNonceLength = maxNonceLength;
		this.tagLength = tagLength;
	}
	
	/**
	 * Copies the whole result into out at outPos, so out needs room for encrypted.length bytes
	 * there; a null result leaves out untouched and returns -1.
	 */
	public int encrypt(byte[] key, byte[] nonce, 
			byte[] in, int inPos, int inLength, 
			byte[] addData, 
			int addDataPos, int addDataLength, byte[] out, int outPos) {
		byte[] encrypted = doEncrypt(key, nonce, in, inPos, inLength, addData, addDataPos, addDataLength);

		int length;
		if (encrypted == null) {
			length = -1;
		}
		else {
			System.arraycopy(encrypted, 0, out, outPos, encrypted.length);
			length = encrypted.length;
		}
		return length;
	}
	
	/**
	 * Same contract as encrypt: any null from doDecrypt becomes -1 and out is not written.
	 */
	public int decrypt(byte[] key, byte[] nonce, 
			byte[] in, int inPos, int inLength, 
			byte[] addData, 
			int addDataPos, int addDataLength, byte[] out, int outPos) {
		byte[] decrypted = doDecrypt(key, nonce, in, inPos, inLength, addData, addDataPos, addDataLength);

		int length;
		if (decrypted == null) {
			length = -1;
		}
		else {
			System.arraycopy(decrypted, 0, out, outPos, decrypted.length);
			length = decrypted.length;
		}
		return length;
	}
	
	/**
	 * Returns a freshly built array, or null to signal failure to the wrappers above.
	 */
	public abstract byte[] doEncrypt(byte[] key, byte[] nonce, 
			byte[] in, int inPos, int inLength, 
			byte[] addData, int addDataPos, int addDataLength);

	public abstract byte[] doDecrypt(byte[] key, byte[] nonce, 
			byte[] in, int inPos, int inLength, 
			byte[] addData, int addDataPos, int addDataLength);
}
