package util.misc;

/**
 * Marker interface; its constants are distinct instances.
 */
public interface Token {
	/**
	 * Each constant is a distinct instance, so compare them by identity.
	 */
	Token ONE = new TokenOne();
	Token TWO = new TokenTwo();
	Token THREE = new TokenThree();
}
