/*
 * Discards the form on cancel by setting the navigation history to a single home screen state,
 * rather than stepping back one state as the back button does.
 */
package connectionedit;

import android.view.View;

import app.screen.Screen;
import navigation.StateHistory;

class CancelClickListener implements android.view.View.OnClickListener {
    final ConnectionEditor editor;
    private final StateHistory navigator;

    CancelClickListener(ConnectionEditor editor, StateHistory navigator) {
        this.editor = editor;
        this.navigator = navigator;
    }

    @Override
    public void onClick(View view) {
        navigator.setStates(new Screen[]{Screen.HOME});
    }
}
