/*
 * Supplies a new zeroed 16-byte array on every get call; nothing is cached per thread.
 */
package crypto.aes;

class CounterBlockLocal extends ThreadLocal {
	final AesSivEngine engine;
	
	CounterBlockLocal(AesSivEngine engine) {
		this.engine = engine;
	}
	
	@Override
	public byte[] get() {
		return createBlock();
	}
	
	public byte[] createBlock() {
		return new byte[16];
	}
}
