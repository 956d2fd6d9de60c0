/*
 * Hands out random ints from one SecureRandom made at class load.
 */
package util.misc;

import java.security.SecureRandom;

public class SecureRandoms {

	private static final SecureRandom RANDOM = new SecureRandom();

    public static int nextInt() {
        return RANDOM.nextInt();
    }
}
