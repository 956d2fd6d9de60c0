/*
 * Checks that AesSiv.doDecrypt returns null, rather than throwing, for 5 ciphertext bytes, fewer
 * than its tag.
 */
package crypto.aes;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AesSivTest {
    @Test
    public void ciphertextShorterThanTheTagFailsAsNull() {
        assertNull(AesSiv.INSTANCE.doDecrypt(new byte[16], new byte[12], new byte[5], 0, 5, new byte[0], 0, 0));
    }
}
