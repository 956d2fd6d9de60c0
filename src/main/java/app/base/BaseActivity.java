/*
 * Fixes the creation order: the platform's onCreate runs first, then the subclass's
 * onActivityCreate with the same saved state, which may be null.
 */
package app.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity base whose subclasses build their content in {@link #onActivityCreate(Bundle)}.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onActivityCreate(savedInstanceState);
    }

    protected abstract void onActivityCreate(Bundle savedInstanceState);
}
