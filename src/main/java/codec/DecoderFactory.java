package codec;

import util.misc.Factory;

/**
 * A factory whose create() returns a new {@link Decoder}.
 */
public interface DecoderFactory extends Factory {
}
