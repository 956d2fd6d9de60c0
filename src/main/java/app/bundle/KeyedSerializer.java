/*
 * Base for serializers that both write and read one value under the single Bundle key held in key.
 */
package app.bundle;

public abstract class KeyedSerializer<A> implements BundleWriter<A>, BundleReader<A> {

    protected final String key;

    public KeyedSerializer(final String key) {
        this.key = key;
    }
}
