package collect;

import codec.DecoderFactory;
import codec.Encoder;

/**
 * Codec of an {@link OrderedStore}'s keys or values: encodes one, and creates decoders for them.
 */
public interface EntryType extends Encoder, DecoderFactory {
}
