/*
 * Holds two public, empty byte arrays; the private constructor keeps the class from being
 * instantiated.
 */
package app.data;

/**
 * The two hidden tables of the credentials exchange. Their content is hidden data of the maker's and is not shipped:
 * they are empty here, and nothing decodes them (see KeyExchangeClient.aesDecrypt).
 */
public final class ByteTables {

	public static final byte[] primaryTable = new byte[0];
	public static final byte[] secondaryTable = new byte[0];

	private ByteTables() {
	}
}
