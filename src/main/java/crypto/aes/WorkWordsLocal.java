/*
 * Supplies a new zeroed array of four ints on every get call; nothing is cached per thread.
 */
package crypto.aes;

class WorkWordsLocal extends ThreadLocal {
	final AesSivEngine engine;
	
	WorkWordsLocal(AesSivEngine engine) {
		this.engine = engine;
	}
	
	@Override
	public int[] get() {
		return createWords();
	}
	
	public int[] createWords() {
		return new int[4];
	}
}
