/*
 * Concrete cipher with a 16-byte key, shared through INSTANCE.
 */
package crypto.aes;

import crypto.aead.AeadCipher;

public class AesSiv extends AesSivEngine {
	public static final AeadCipher INSTANCE = new AesSiv();
	
	public AesSiv() {
		super(16);
	}
}
