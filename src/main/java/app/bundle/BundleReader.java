/*
 * Reads one value of type A out of a given Bundle.
 */
package app.bundle;

import android.os.Bundle;

public interface BundleReader<A> {
    A read(Bundle bundle);
}
