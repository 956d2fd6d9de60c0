/*
 * Writes one value of type A into a given Bundle; the counterpart of BundleReader.
 */
package app.bundle;

import android.os.Bundle;

public interface BundleWriter<A> {
    void write(A a, Bundle bundle);
}
